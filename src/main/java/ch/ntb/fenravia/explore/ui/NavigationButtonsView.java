/*
 * A RelativeLayout that, from every constructor, inflates the layout named navigation_buttons_view
 * into itself, with the resource id looked up by name through the app's resource provider.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.explore.context.AppContext;

public class NavigationButtonsView extends RelativeLayout {
    public NavigationButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NavigationButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationButtonsView(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutID = AppContext.instance().getResourceProvider().getLayoutRecourceId(
                "navigation_buttons_view");
        // Passing true for attachToRoot adds the inflated views directly as children of this
        // layout.
        inflater.inflate(layoutID, this,true);

    }
}
