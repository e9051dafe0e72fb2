/*
 * Makes the layout one basic size tall and forces every child into a square of that size, ignoring
 * the children's declared dimensions.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ItsMagicHorizontalRelativeLayoutSquareEntries extends ItsMagicAbstractRelativeLayout {


    public ItsMagicHorizontalRelativeLayoutSquareEntries(Context context) {
        super(context);
    }

    public ItsMagicHorizontalRelativeLayoutSquareEntries(Context context,
                                            AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicHorizontalRelativeLayoutSquareEntries(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (this.getLayoutParams() != null) {
            int size = sizeCalculator.getSize();
            // Both conditions keep the following requestLayout from repeating: nothing happens
            // until a size is known or while the height already matches.
            if (size > 0 && this.getLayoutParams().height != size) {
                this.getLayoutParams().height = size;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    view.getLayoutParams().height = size;
                    // Every child, container or not, gets the square size.
                    view.getLayoutParams().width = size;
                }
                if (!fromRequestLayout) {
                    requestLayout();
                }
            }
        }
    }

}
