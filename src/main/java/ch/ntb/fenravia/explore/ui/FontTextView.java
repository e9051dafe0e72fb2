/*
 * TextView with two optional XML attributes: one marks the initial text as HTML, the other names a
 * font. Each constructor resets the font name to empty and then runs initFontTextView. That method
 * reads the attributes, re-parses the XML text with Html.fromHtml when flagged, and applies the
 * font the resource provider returns for the name. Text set later through setText is not parsed as
 * HTML.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;

public class FontTextView extends TextView {

    private static final String fontNameID = "fontname";

    private boolean _isHtmlText = false;

    private String fontname;

    public FontTextView(Context context) {
        super(context);
        fontname = "";
        initFontTextView(null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontname = "";
        initFontTextView(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontname = "";
        initFontTextView(attrs);
    }

    /**
     * Attributes are read first because both the HTML flag and the font name come from them. With
     * no attributes the text stays plain and the font lookup gets the empty name.
     */
    private void initFontTextView(AttributeSet attrs) {
        applyAttributes(attrs);

        if (_isHtmlText) {
            CharSequence text = getText();
            setText(Html.fromHtml(text.toString()));
        }

        Typeface font = AppContext.instance().getResourceProvider().getFont(fontname);
        // A null result keeps the default typeface.
        if (font != null) {
            setTypeface(font);
        }
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = this.getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
            try {
                final int count = typedArray.getIndexCount();
                for (int i = 0; i < count; ++i) {
                    int attr = typedArray.getIndex(i);
                    if (attr == R.styleable.FontTextView_isHtmlText) {
                        _isHtmlText = typedArray.getBoolean(R.styleable.FontTextView_isHtmlText, false);
                    } else if (attr == R.styleable.FontTextView_typefont) {
                        fontname = typedArray.getString(R.styleable.FontTextView_typefont);
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }
    }
}
