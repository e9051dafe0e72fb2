/*
 * A GridView that sets its column width and count from a cell size supplied by
 * ItsMagicSizeCalculator and the display size of the current activity. The calculator is started
 * in init (except in the layout editor) and again on attach, and stopped on detach. Its callback
 * refreshes the size and recomputes the columns. Width and count are reset only when the display
 * size differs from the last one seen.
 */
package ch.ntb.fenravia.explore.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.GridView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.layout.ItsMagicSizeCalculator;

public class ItsMagicGridView extends GridView implements ItsMagicSizeCalculator.ItsMagicSizeListener {

    /**
     * Last display size seen. It starts at 0,0, so the first pass with a nonzero size applies the
     * columns.
     */
    private Point displaySize = new Point();

    protected ItsMagicSizeCalculator sizeCalculator;

    public ItsMagicGridView(Context context) {
        super(context);
        init();
    }

    public ItsMagicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItsMagicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init(){
        if (!isInEditMode()){
            sizeCalculator = new ItsMagicSizeCalculator();
            sizeCalculator.startItsMagicSizeCalculator(this,this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sizeCalculator != null){
            sizeCalculator.startItsMagicSizeCalculator(this,this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sizeCalculator != null){
            sizeCalculator.stopItsMagicSizeCalculator();
        }
    }


    @Override
    public void onItsMagicSizeChanged() {
        if (sizeCalculator != null) {
            sizeCalculator.refreshSize();
            doInternalLayout(false);
        }
    }

    protected void doInternalLayout(boolean fromRequestLayout) {
        Point previousDisplaySize = displaySize;
        // Only the three base activity types expose getDisplaySize. For any other activity an
        // error is logged, and both the columns and the stored size are left untouched.
        Activity currentActivity = AppContext.instance().getCurrentActivity();

        if (currentActivity instanceof BaseActionBarActivity) {

            displaySize = ((BaseActionBarActivity) currentActivity).getDisplaySize();
        } else if (currentActivity instanceof BaseFragmentActivity){
            displaySize = ((BaseFragmentActivity) currentActivity).getDisplaySize();
        } else if (currentActivity instanceof  BaseActivity) {
            displaySize = ((BaseActivity) currentActivity).getDisplaySize();
        } else {
            FenraviaLog.e("%w", "can't get display size. Current Activity is not extended from BaseActionBarActivity," +
                    " BaseFragmentActivity or BaseActivity");
            return;
        }

        if (previousDisplaySize.x != displaySize.x || previousDisplaySize.y != displaySize.y) {
            // change of display size (eg. orientation)

            int size = sizeCalculator.getSize();

            // One pixel is taken off the cell size before dividing. For example, a size of 201 on
            // a 1080-wide display gives a column width of 200 and 1080 / 200 = 5 columns.
            size-=1;

            int numberOfIconsPerColumn = displaySize.x / (size);


            setColumnWidth(size);
            setNumColumns(numberOfIconsPerColumn);

        }
    }
}
