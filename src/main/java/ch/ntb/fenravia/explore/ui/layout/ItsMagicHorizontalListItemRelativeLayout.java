/*
 * Keeps a list row exactly one basic size tall, making ImageView children square at that size and
 * leaving children tagged "donttouchme" alone. requestLayout is overridden to apply the sizing
 * first, so a layout request from anywhere still sees the current size.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ItsMagicHorizontalListItemRelativeLayout extends ItsMagicAbstractRelativeLayout {


    public ItsMagicHorizontalListItemRelativeLayout(Context context) {
        super(context);
    }

    public ItsMagicHorizontalListItemRelativeLayout(Context context,
                                                    AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicHorizontalListItemRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestLayout() {
        // Before init has created the calculator, and in edit mode, this only forwards to super.
        if (sizeCalculator != null) {
            sizeCalculator.refreshSize();
            // Passing true stops doInternalLayout from calling requestLayout back into this
            // method.
            this.doInternalLayout(true);
        }
        super.requestLayout();
    }

    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (this.getLayoutParams() != null) {
            sizeCalculator.refreshSize();
            int height = this.getLayoutParams().height;
            int size = sizeCalculator.getSize();
            // Checking the measured height as well reapplies the size when the params already
            // match but the view was laid out at another height.
            if (height != size || this.getHeight() != size) {
                this.getLayoutParams().height = size;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    // The tag check comes first so untagged children reach the equals call only
                    // with a non-null tag.
                    if (view.getTag() == null || !view.getTag().equals("donttouchme")) {
                        view.getLayoutParams().height = size;
                        if (view instanceof ImageView) {
                            view.getLayoutParams().width = size;
                        }
                    }
                }
                if (!fromRequestLayout) {
                    // Reenters the override above, which sizes again with true and then calls
                    // super.
                    requestLayout();
                }
            }
        }
    }
}
