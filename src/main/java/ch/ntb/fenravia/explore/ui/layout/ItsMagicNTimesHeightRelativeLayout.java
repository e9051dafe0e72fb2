/*
 * Makes the layout and each child a multiple of the basic size tall, with the factor read from XML
 * or set later through setnTimesHeight. Widths are never touched. A changed factor lays out again
 * immediately, not on the next global layout.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.explore_layout.R;

/**
 * A {@link android.widget.RelativeLayout} which force nTimes Height resized.
 */
public class ItsMagicNTimesHeightRelativeLayout extends ItsMagicAbstractRelativeLayout {

    // nTimes of a basic size
    private float nTimesHeight = 1;

    public ItsMagicNTimesHeightRelativeLayout(Context context) {
        super(context);
    }

    public ItsMagicNTimesHeightRelativeLayout(Context context,
                                              AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(attrs);
    }

    public ItsMagicNTimesHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(attrs);
    }


    @Override
       protected void doInternalLayout(boolean fromRequestLayout) {
        // Without params there is nothing to size; this is also the case before the view is added
        // to a parent.
        if (this.getLayoutParams() == null) {
            return;
        }
        int basicSize = sizeCalculator.getSize();
        // Example with basic size 217 and factor 0.5: 108.5 rounds to 109.
        int height = Math.round((float) basicSize * nTimesHeight);
        // height > 0 also covers a basic size of 0 and a factor of 0 or below, which leave the
        // params unchanged.
        if (height > 0 && this.getLayoutParams().height != height) {
            this.getLayoutParams().height = height;
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = this.getChildAt(i);
                view.getLayoutParams().height = height;
            }
            if (!fromRequestLayout) {
                requestLayout();
            }
        }
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Uses the same styleable as the NM layout but reads only its height entry; any width
            // attribute there is ignored.
            TypedArray a = this.getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.ItsMagicNTimesHeightMTimesWidth);
            try {
                final int N = a.getIndexCount();
                // Only attributes present in XML are visited; without one, the factor keeps its
                // default of 1.
                for (int i = 0; i < N; ++i) {
                    int attr = a.getIndex(i);
                    if (attr == R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicHeight) {
                        this.nTimesHeight = a.getFloat(R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicHeight, 1);
                    }
                }
            } finally {
                a.recycle();
            }
        }
    }

    public float getnTimesHeight() {
        return nTimesHeight;
    }

    public void setnTimesHeight(float nTimesHeight) {
        // Equal values return early, so repeated sets do not trigger extra layouts.
        if (nTimesHeight != this.nTimesHeight) {
            this.nTimesHeight = nTimesHeight;
            // Uses false so the new height is followed by requestLayout once the params have
            // changed.
            this.doInternalLayout(false);
        }
    }

}
