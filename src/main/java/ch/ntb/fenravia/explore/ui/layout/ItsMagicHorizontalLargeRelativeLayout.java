/*
 * Makes the layout and each of its children twice the basic size tall. With a 1080-pixel shorter
 * side the basic size is 217 (1080/5 = 216, plus 0.5, rounded), so the height becomes 434.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ItsMagicHorizontalLargeRelativeLayout extends ItsMagicAbstractRelativeLayout {


    public ItsMagicHorizontalLargeRelativeLayout(Context context) {
        super(context);
    }

    public ItsMagicHorizontalLargeRelativeLayout(Context context,
                                                 AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicHorizontalLargeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (getLayoutParams() != null) {
            int size = this.sizeCalculator.getSize() * 2;
            // Skips all work when the height already matches, which stops the requestLayout below
            // from repeating.
            if (this.getLayoutParams().height != size) {
                this.getLayoutParams().height = size;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    // Only heights change; each child's width params stay as declared.
                    view.getLayoutParams().height = size;
                }
                if (!fromRequestLayout) {
                    requestLayout();
                }
            }
        }
    }
}
