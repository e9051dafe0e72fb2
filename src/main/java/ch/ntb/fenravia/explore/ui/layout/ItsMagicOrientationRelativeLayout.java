/*
 * Fills itself at construction by inflating a layout resource chosen by name. The name comes from
 * the layout_name attribute, and AppContext's resource provider turns it into a resource id.
 * Nothing is resized afterwards.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore_layout.R;

/**
 * A {@link RelativeLayout} which contains different layout files dependent on
 * set attribute 'layout_name'.
 */
public class ItsMagicOrientationRelativeLayout extends RelativeLayout {

    /**
     * Read by init; the one-argument constructor never changes it, so that path inflates whatever
     * the provider returns for this starting value.
     */
    private String layoutName = "";


    public ItsMagicOrientationRelativeLayout(Context context) {
        super(context);
        this.init();
    }

    public ItsMagicOrientationRelativeLayout(Context context,
                                             AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, since init reads layoutName to pick the resource.
        this.applyAttributes(attrs);
        this.init();
    }

    public ItsMagicOrientationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyAttributes(attrs);
        this.init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutID = AppContext.instance().getResourceProvider().getLayoutRecourceId(layoutName);
        // Attaching to the root adds the inflated views as children of this layout.
        inflater.inflate(layoutID, this, true);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Before attachment getRootView returns this view, so this reads through the layout's
            // own context.
            TypedArray a = this.getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.ItsMagicOrientation);
            try {
                final int N = a.getIndexCount();
                for (int i = 0; i < N; ++i) {
                    int attr = a.getIndex(i);
                    if (attr == R.styleable.ItsMagicOrientation_layout_name) {
                        // Replaces the starting name only when the attribute appears in XML.
                        layoutName = a.getString(R.styleable.ItsMagicOrientation_layout_name);
                    }
                }
            } finally {
                // In finally so the TypedArray is returned even if a read throws.
                a.recycle();
            }
        }
    }


}
