/*
 * Turns a layout into a stripe one third of the display width, whatever the basic size is. Each
 * child takes that width; ImageView children keep their aspect ratio through a scaled height, and
 * the layout's own height follows the last ImageView scaled.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import ch.ntb.fenravia.explore.context.AppContext;

public class ItsMagicHomeLogoHorizontalRelativeLayout extends ItsMagicAbstractRelativeLayout {


    public ItsMagicHomeLogoHorizontalRelativeLayout(Context context) {
        super(context);
    }

    public ItsMagicHomeLogoHorizontalRelativeLayout(Context context,
                                                    AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicHomeLogoHorizontalRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void doInternalLayout(boolean fromRequestLayout) {
        if (getLayoutParams() != null) {

            Point size = AppContext.instance().getDisplaySize();
            // Uses the display's x extent, not the shorter side: a 1080-pixel-wide display gives
            // 360.
            int stripeWidth = size.x / 3;

            if (stripeWidth > 0) {
                // Work is done only while the params width still differs, so the requestLayout
                // below cannot loop.
                if (this.getLayoutParams().width != stripeWidth) {
                    // Starting value for non-image children; any ImageView with a known width
                    // overrides it.
                    int stripeHeight = this.getHeight();
                    this.getLayoutParams().width = stripeWidth;
                    for (int i = 0; i < this.getChildCount(); i++) {
                        View view = this.getChildAt(i);
                        // Read before the params change; getWidth is the laid-out width, the base
                        // of the aspect ratio below.
                        int oldWidth = view.getWidth();
                        view.getLayoutParams().width = stripeWidth;
                        if (view instanceof ImageView) {
                            if (oldWidth > 0) {
                                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Multiplying before dividing keeps precision: a 540×300 image at
                                // stripe width 360 gives 360*300/540 = 200.
                                stripeHeight =  stripeWidth * view.getHeight() / oldWidth;
                                view.getLayoutParams().height = stripeHeight;
                            }
                        }
                    }
                    getLayoutParams().height = stripeHeight;

                    if (!fromRequestLayout) {
                        requestLayout();
                    }
                }
            }
        }
    }

}
