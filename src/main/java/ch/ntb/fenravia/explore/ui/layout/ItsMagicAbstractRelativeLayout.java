/*
 * Gives a RelativeLayout the same sizing hook as the linear variant. The owned
 * ItsMagicSizeCalculator is registered with this view as both observed view and listener,
 * recomputes the basic size on every global layout, and calls onItsMagicSizeChanged, which
 * forwards to doInternalLayout. Registration happens in init and again on each attach; detach
 * removes it.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class ItsMagicAbstractRelativeLayout extends RelativeLayout implements ItsMagicSizeCalculator.ItsMagicSizeListener {

    /**
     * Created in init and kept across detach and attach; null only in edit mode.
     */
    protected ItsMagicSizeCalculator sizeCalculator;

    public ItsMagicAbstractRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public ItsMagicAbstractRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public ItsMagicAbstractRelativeLayout(Context context) {
        super(context);
        this.init();
    }


    protected void init() {
        if (!this.isInEditMode()) {
            sizeCalculator = new ItsMagicSizeCalculator();
            sizeCalculator.startItsMagicSizeCalculator(this, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sizeCalculator != null) {
            sizeCalculator.startItsMagicSizeCalculator(this, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sizeCalculator != null) {
            // Removes the global layout listener and drops the calculator's view and listener
            // references, but keeps the object for the next attach.
            sizeCalculator.stopItsMagicSizeCalculator();
        }
    }


    public void onItsMagicSizeChanged() {
        if (sizeCalculator != null) {
            sizeCalculator.refreshSize();
            this.doInternalLayout(false);
        }
    }

    /**
     * When fromRequestLayout is true the caller is already inside requestLayout, so
     * implementations must not call it again.
     */
    protected abstract void doInternalLayout(boolean fromRequestLayout);
}
