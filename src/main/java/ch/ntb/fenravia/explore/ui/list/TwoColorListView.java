/*
 * A ListView that carries two background colors and two text colors read from the List styleable
 * in XML, exposing them through getters for code that styles the rows. The two constructors that
 * take attributes parse them right after the superclass is built. The context-only constructor
 * skips parsing, so all four colors keep the int default 0.
 */
package ch.ntb.fenravia.explore.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import ch.ntb.fenravia.explore.R;

public class TwoColorListView extends ListView {

    private int backgroundColor1;
    private int backgroundColor2;
    private int textColor1;
    private int textColor2;

    public TwoColorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public TwoColorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TwoColorListView(Context context) {
        super(context);
    }

    /**
     * Only attributes actually written in the XML are visited through getIndexCount and getIndex,
     * so a color left out keeps 0 rather than black or white. The Color.BLACK or Color.WHITE
     * fallback passed to getColor is used only when a present value yields no color.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.List);
            try {
                final int count = typedArray.getIndexCount();
                for (int i = 0; i < count; ++i) {
                    int attr = typedArray.getIndex(i);
                    if (attr == R.styleable.List_backgroundColor1) {
                        backgroundColor1 = typedArray.getColor(R.styleable.List_backgroundColor1, Color.BLACK);
                    } else if (attr == R.styleable.List_backgroundColor2) {
                        backgroundColor2 = typedArray.getColor(R.styleable.List_backgroundColor2, Color.BLACK);
                    } else if (attr == R.styleable.List_textColor1) {
                        textColor1 = typedArray.getColor(R.styleable.List_textColor1, Color.WHITE);
                    } else if (attr == R.styleable.List_textColor2) {
                        textColor2 = typedArray.getColor(R.styleable.List_textColor2, Color.WHITE);
                    }
                }
            } finally {
                // Recycling in finally returns the TypedArray to the framework even if reading a
                // color throws; it must not be touched afterwards.
                typedArray.recycle();
            }
        }
    }

    public int getBackgroundColor1() {
        return backgroundColor1;
    }

    public int getBackgroundColor2() {
        return backgroundColor2;
    }

    public int getTextColor1() {
        return textColor1;
    }

    public int getTextColor2() {
        return textColor2;
    }
}
