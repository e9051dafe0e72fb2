package ch.ntb.fenravia.explore.ui.layout;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import ch.ntb.fenravia.explore.context.AppContext;

/**
 * A calculator for calculating and supplying the basic size for the 'ItMagic' layout.
 * The size is calculated from the smaller side of the screen size.
 */
public class ItsMagicSizeCalculator implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * implement this Interface to get notifications for resizing of the layout
     */
    public interface ItsMagicSizeListener {
        void onItsMagicSizeChanged();
    }

    private View view;
    private ItsMagicSizeListener listener;
    private int size;
    private int height;
    private int width;

    /**
     * Start the calculation and the notification.
     *
     * @param theView the view want to listen to changes of the layout size
     * @param theListener the listener to notify for layout changes
     */
    public void startItsMagicSizeCalculator(View theView, ItsMagicSizeListener theListener) {
        this.view = theView;
        this.listener = theListener;
        // Repeated calls add this listener again, so only the view and listener set last are kept.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
    }

    /**
     * Stop the calculation and the notification. It have to be called if the listener is not needed.
     */
    @SuppressLint("NewApi")
    public void stopItsMagicSizeCalculator() {
        if (view != null) {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            // removeOnGlobalLayoutListener exists from API 16; older versions only have the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeOnGlobalLayoutListener(this);
            } else {
                vto.removeGlobalOnLayoutListener(this);
            }
        }
        // Cleared so that later global layout callbacks do not notify the old listener.
        view = null;
        listener = null;
    }

    /**
     * Called by the {@link ViewTreeObserver} on layout changes; refreshes the size and notifies the listener.
     */
    public void onGlobalLayout() {
        this.refreshSize();
        if (listener != null) {
            listener.onItsMagicSizeChanged();
        }
    }

    public void refreshSize() {
        // The basic size is a fifth of the shorter display side.
        Point displaySizePoint = AppContext.instance().getDisplaySize();
        height = Math.round(Math.min(displaySizePoint.x, displaySizePoint.y));
        width = Math.round(Math.max(displaySizePoint.x, displaySizePoint.y));
        size = 0;
        if (height != 0) {
            // height / 5 is integer division, so 1080 gives 216 + 0.5, which rounds to 217; the
            // result is never 0 when height is at least 1.
            size = (int) Math.round(height / 5 + 0.5);
        }
    }

    /**
     * @return the basic size of the 'ItsMagic' layout
     */
    public int getSize() {
        return size;
    }

    /**
     * @return the height of the display
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the width of the display
     */
    public int getWidth() {
        return width;
    }
}
