/*
 * A WebView that applies a configurable default font size to its settings, swallows long presses,
 * and renders locally supplied HTML fragments inside a document tagged with the app's backend
 * language. The two constructors that take attributes call applyAttributes before init, so a font
 * size set in XML is already in the field when init passes it to WebSettings. The context-only
 * constructor keeps the default of 15.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;

public class InAppWebView extends WebView {

    /**
     * Font size that init passes to WebSettings. It is overwritten from XML attributes when they
     * are given and otherwise stays 15.
     */
    protected int defaultWebViewFontSize = 15;

    public InAppWebView(Context context) {
        super(context);
        init();
    }

    public InAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
        init();
    }

    public InAppWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
        init();
    }

    /**
     * Reads the default font size from the given attributes, either as dimension or as integer.
     * @param attrs
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs,
                    ch.ntb.fenravia.explore.R.styleable.PoiInfoView);
            try {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; ++i) {
                    int attr = typedArray.getIndex(i);
                    if (attr == ch.ntb.fenravia.explore.R.styleable.InAppWebView_defaultWebViewFontSize){

                        // Both reads are attempted, and the integer read runs last, so if both
                        // succeed its value is the one kept. The warning is logged only when
                        // neither read succeeds, and the field then keeps its earlier value.
                        boolean couldReadDefaultWebViewFontSize1 = true;
                        boolean couldReadDefaultWebViewFontSize2 = true;
                        try {
                            defaultWebViewFontSize = typedArray.getDimensionPixelSize(
                                    ch.ntb.fenravia.explore.R.styleable.InAppWebView_defaultWebViewFontSize,
                                    15);
                        }catch(Throwable throwable){
                            couldReadDefaultWebViewFontSize1 = false;
                        }

                        try{
                            defaultWebViewFontSize = typedArray.getInteger(
                                    ch.ntb.fenravia.explore.R.styleable.InAppWebView_defaultWebViewFontSize, 15);
                        } catch (Throwable throwable){
                            couldReadDefaultWebViewFontSize2 = false;
                        }
                        if (!couldReadDefaultWebViewFontSize1 && !couldReadDefaultWebViewFontSize2){
                            FenraviaLog.w("PoiInfoView_defaultWebViewFontSize not specified, fallback: %d",
                                    defaultWebViewFontSize);
                        }
                    }
                }
            } finally {
                // Recycling in finally hands the TypedArray back to the framework even when a read
                // throws.
                typedArray.recycle();
            }
        }
    }

    private void init() {

        WebSettings localWebSettings = getSettings();
        localWebSettings.setDefaultFontSize(defaultWebViewFontSize);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });
    }

    // Set Webview-text: Only for Locally-stored text!
    public void setText(String _content) {
        // Get the current language
        String language = AppContext.instance().getResourceProvider().getStringR("backendLanguage");

        // Create the language-based text
        String htmlString = "<html lang=\"" + language + "\">" + "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"></head>" + "<body>" + _content + "</body>" + "</html>";
        // The content goes into the body exactly as passed. UTF-8 is declared both in the meta tag
        // and in the MIME type given to loadData, and the language is read from the resource
        // provider on every call.
        loadData(htmlString, "text/html; charset=UTF-8", "UTF-8");
    }
}
