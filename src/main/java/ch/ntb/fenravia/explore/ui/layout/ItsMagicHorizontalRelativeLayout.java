/*
 * Sets the layout and each child to the basic size in height. ImageView children get center-crop
 * scaling and a width rescaled to keep their current aspect ratio; other children keep their width
 * params.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A {@link android.widget.RelativeLayout} with one size. So height and width is magically resized.
 * This "ItsMagic" layout uses a basic size of 1/5 of the shorter display side.
 */
public class ItsMagicHorizontalRelativeLayout extends ItsMagicAbstractRelativeLayout {


    public ItsMagicHorizontalRelativeLayout(Context context) {
        super(context);
    }

    public ItsMagicHorizontalRelativeLayout(Context context,
                                            AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicHorizontalRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (this.getLayoutParams() != null) {
            int size = sizeCalculator.getSize();
            // A zero size leaves everything unchanged, and a matching height stops the
            // requestLayout below from looping.
            if (size > 0 && this.getLayoutParams().height != size) {
                this.getLayoutParams().height = size;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    // Taken before the params change; getHeight is the last laid-out height, the
                    // base of the width ratio.
                    int oldHeight = view.getHeight();
                    view.getLayoutParams().height = size;
                    if (view instanceof ImageView) {
                        if (oldHeight > 0) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // getWidth still holds the old laid-out width here, since no layout
                            // has run yet. With size 217 and a 300×200 image, 217*300 = 65100, and
                            // integer division by 200 gives 325.
                            view.getLayoutParams().width =  size * view.getWidth() / oldHeight;
                        }
                    }
                }
                if (!fromRequestLayout) {
                    requestLayout();
                }
            }
        }
    }

}
