/*
 * A WebView that loads one page, whose URL comes from the websiteUrl XML attribute, with
 * JavaScript enabled, and lets the hardware back key step back through the page history. Each
 * constructor reads the attributes, then init installs the client and a long-press blocker, then
 * load starts the request. With the context-only constructor the URL stays the empty string.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppWebsite extends WebView {

    private String websiteURL = "";

    public InAppWebsite(Context context) {
        super(context);
        init();
        load();
    }

    public InAppWebsite(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
        init();
        load();
    }

    public InAppWebsite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
        init();
        load();
    }

    private void load(){
        getSettings().setJavaScriptEnabled(true);
        loadUrl(websiteURL);
    }

    /**
     * Reads the website URL from the given attributes.
     * @param attrs
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs,
                    ch.ntb.fenravia.explore.R.styleable.InAppWebsite);
            try {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; ++i) {
                    int attr = typedArray.getIndex(i);
                    if (attr == ch.ntb.fenravia.explore.R.styleable.InAppWebsite_websiteUrl){
                        // If several indices match, the last one read wins.
                        websiteURL = typedArray.getString(
                                ch.ntb.fenravia.explore.R.styleable.InAppWebsite_websiteUrl);
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void init(){
        // disable contextmenu on long press
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the default context menu from appearing.
                return true;
            }
        });

        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // an external browser.
        setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is handled only on ACTION_UP. If the view is focused and has history, it goes back
        // and reports the event as consumed by returning true; otherwise normal pre-IME dispatch
        // decides.
        boolean returnValue = true;
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (isFocused() && canGoBack()) {
                goBack();
            } else {
                returnValue = super.dispatchKeyEventPreIme(event);
            }
        }else{
            returnValue = super.dispatchKeyEventPreIme(event);
        }
        return returnValue;
    }
}
