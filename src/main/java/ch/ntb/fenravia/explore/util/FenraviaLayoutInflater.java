/*
 * Inflates a layout looked up by name through the app's resource provider and attaches it to the
 * given ViewGroup, using the layout inflater from the AppContext's Android context.
 */
package ch.ntb.fenravia.explore.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ch.ntb.fenravia.explore.context.AppContext;

public class FenraviaLayoutInflater {
	
	
	public static void InflateLayout(ViewGroup viewGroup, String layoutName)
	{
		LayoutInflater inflater = (LayoutInflater)AppContext
				.instance().getAndroidContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	int layoutId = AppContext.instance().getResourceProvider().getLayoutRecourceId(layoutName);
		inflater.inflate(layoutId, viewGroup, true);		
	}
}
