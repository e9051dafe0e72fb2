/*
 * Shows the description screen for a point of interest, inflating a layout that is looked up by
 * name.
 */
package ch.ntb.fenravia.explore.ui.poi_description;

import android.os.Bundle;

import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;

public class PoiDescriptionActivity extends BaseActionBarActivity
{
    private static final String RouteOptionsInfoEntryViewLayoutID = "RouteOptionsInfoEntryView";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolved by name at runtime through the base activity's resource provider instead of a
        // compiled resource constant.
        int layoutId = getResourceProvider().getLayoutRecourceId("poi_description_activity");
        setContentView(layoutId);
    }
}
