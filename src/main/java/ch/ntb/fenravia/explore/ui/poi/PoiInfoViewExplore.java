/*
 * Explore variant of the POI panel that, once the layout is built, applies the normal title colour
 * and starts visible only if the app context already has a current point of interest.
 */
package ch.ntb.fenravia.explore.ui.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.explore.context.AppContext;

public class PoiInfoViewExplore extends PoiInfoView {


    public PoiInfoViewExplore(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PoiInfoViewExplore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PoiInfoViewExplore(Context context) {
		super(context);
	}

	@Override
	protected void init() {
        super.init();
		// init runs from the superclass constructor, after the attributes are applied.
		textViewTitle.setTextColor(colorNormal);
		if(AppContext.instance().getCurrentPointOfInterest() == null )
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}

    }

}
