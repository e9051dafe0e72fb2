/*
 * Turns search field events into navigation through the shared application context. A keyboard
 * search stores the typed text as a decorating property and opens the search results activity.
 * Picking a suggestion stores it as the current point of interest and opens its description
 * screen. In both cases the state is stored before the activity starts, and a failure to start is
 * logged and swallowed.
 */
package ch.ntb.fenravia.explore.ui.search_field;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.SuchePoiActivity;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;

import java.io.InvalidObjectException;

public class DefaultSearchFieldListener
        implements ISearchFieldListener
{
    @Override
    public void onKeyboardSearchPressed(SearchFieldListenerArgs args)
    {
        AppContext.setDecoratingProperty(AppContext.instance(), "SuchePoiActivitySearchString", args.getSearchText());

        try
        {
            AppContext.instance().startActivityByClass(SuchePoiActivity.class);
        }
        catch (InvalidObjectException e)
        {
            FenraviaLog.e(e, "");
        }
    }

    @Override
    public void onItemSelected(SearchFieldListenerArgs args)
    {
        // The cast assumes the selected item is a PointOfInterest, so any other type throws
        // ClassCastException here.
        AppContext.instance().setCurrentPointOfInterest((PointOfInterest) args.getSelectedItem());

        try
        {
            AppContext.instance().startActivityByClass(PoiDescriptionActivity.class);
        }
        catch (InvalidObjectException e)
        {
            FenraviaLog.e(e, "");
        }
    }
}
