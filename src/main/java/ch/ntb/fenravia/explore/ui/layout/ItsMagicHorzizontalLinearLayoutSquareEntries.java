/*
 * Makes a LinearLayout one basic size tall and forces each direct child that is not itself a
 * ViewGroup into a square of that size. Nested containers keep their declared params, so their own
 * contents can size themselves.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ItsMagicHorzizontalLinearLayoutSquareEntries extends ItsMagicAbstractLinearLayout {


    public ItsMagicHorzizontalLinearLayoutSquareEntries(Context context) {
        super(context);
    }

    public ItsMagicHorzizontalLinearLayoutSquareEntries(Context context,
                                                        AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicHorzizontalLinearLayoutSquareEntries(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (this.getLayoutParams() != null) {
            int size = sizeCalculator.getSize();
            // Skipping zero avoids collapsing the row before the display size is known, and the
            // match test stops the requestLayout below from looping.
            if (size > 0 && this.getLayoutParams().height != size) {
                this.getLayoutParams().height = size;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    // Only leaf views are squared; ViewGroup children pass through unchanged.
                    if (!(view instanceof ViewGroup)) {
                        view.getLayoutParams().height = size;
                        view.getLayoutParams().width = size;
                    }
                }
                if (!fromRequestLayout) {
                    requestLayout();
                }
            }
        }
    }

}
