/*
 * Sizes every child to a basic size times two XML factors, the height times nTimesHeight and the
 * width times mTimesWidth, and sets the layout's own height to match. The factors are read from
 * styled attributes at construction. Sizing reruns whenever the height is off or the layout's own
 * params width has changed since the last adjustment.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.explore_layout.R;

/**
 * A {@link android.widget.LinearLayout} which force nTimes Height and mTimes Width.
 */
public class ItsMagicHorizontalLinearLayoutNMEntries extends ItsMagicAbstractLinearLayout {

    // nTimes of a basic size
    private float nTimesHeight = 1;

    // mTimes of a basic size
    private float mTimesWidth = 1;

    /**
     * Params width recorded after the last adjustment; starts at 0, so any non-zero width,
     * including the negative match_parent and wrap_content constants, triggers the first pass.
     */
    private int previousWidth;


    public ItsMagicHorizontalLinearLayoutNMEntries(Context context) {
        super(context);
    }

    public ItsMagicHorizontalLinearLayoutNMEntries(Context context,
                                                   AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so init has already registered the listener; the factors are in place
        // before the first global layout uses them.
        this.applyAttributes(attrs);
    }

    public ItsMagicHorizontalLinearLayoutNMEntries(Context context,
                                                   AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.applyAttributes(attrs);
    }


    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (this.getLayoutParams() != null) {
            int basicSize = sizeCalculator.getSize();
            // A zero size means the display size is not yet known, so nothing is changed.
            if (basicSize > 0) {
                // Example with basic size 217: a factor of 1.5 gives 325.5, rounded to 326; a
                // width factor of 2 gives 434.
                int height = Math.round((float) basicSize * nTimesHeight);
                int width = Math.round((float) basicSize * mTimesWidth);

                boolean adjustHeight = false;
                boolean adjustWidth = false;
                if (this.getLayoutParams().height != height && height > 0) {
                    adjustHeight = true;
                }
                // The layout's own width is never written, so this only detects outside changes to
                // it, such as new params set on the view.
                if (this.getLayoutParams().width != previousWidth) {
                    adjustWidth = true;
                }
                if (adjustWidth || adjustHeight) {
                    this.getLayoutParams().height = height;
                    for (int i = 0; i < this.getChildCount(); i++) {
                        View view = this.getChildAt(i);
                        view.getLayoutParams().height = height;
                        view.getLayoutParams().width = width;
                    }

                    if (!fromRequestLayout) {
                        requestLayout();
                    }
                    // Recorded after requestLayout, so an unchanged width skips the next pass
                    // unless the height is off.
                    previousWidth = this.getLayoutParams().width;
                }
            }
        }
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Before attachment getRootView returns this view, so this reads through the layout's
            // own context.
            TypedArray a = this.getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.ItsMagicNTimesHeightMTimesWidth);
            try {
                // Only attributes set in XML are visited, so a missing factor keeps its default of
                // 1.
                final int N = a.getIndexCount();
                for (int i = 0; i < N; ++i) {
                    int attr = a.getIndex(i);
                    if (attr == R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicHeight) {
                        this.nTimesHeight = a.getFloat(R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicHeight, 1);
                    }
                    else if (attr == R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicWidth) {
                        this.mTimesWidth = a.getFloat(R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicWidth, 1);
                    }
                }
            } finally {
                // In finally so the TypedArray is returned even if a lookup throws.
                a.recycle();
            }
        }
    }


}
