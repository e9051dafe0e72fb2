package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.list.PoiAdapter;
import ch.ntb.fenravia.explore.ui.list.PoiAdapterLayoutData;
import ch.ntb.fenravia.explore.ui.list.TwoColorListView;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;
import ch.ntb.fenravia.explore.ui.search_field.DuplexSearchItemAdapter;
import ch.ntb.fenravia.explore.ui.search_field.SearchFieldView;

import java.io.InvalidObjectException;
import java.util.ArrayList;

/**
 * Search screen listing every point of interest of the current customer in a filterable list; the
 * typed search text survives leaving the screen because it is stored in a decorating property on
 * pause and restored on create.
 */
public class SuchePoiActivity extends BaseActionBarActivity
{
	/// <summary>
	/// Name of the layout of the view.
	/// </summary>
	private String layoutIDName = "suche_poi_activity";

	/// <summary>
	/// Name of the ListView id.
	/// </summary>
	private String listViewIDName = "searchResultListView";

	/// <summary>
	/// Name of the SearchFieldView id.
	/// </summary>
	private String searchFieldViewID = "serachFieldView";

	/// <summary>
	/// Name of the ImageView id.
	/// </summary>
	private String imageViewIDName = "poiPicture";

	/// <summary>
	/// Name of the TextView id.
	/// </summary>
	private String textViewIDName = "name";

	/// <summary>
	/// Name of the BackgroundColor id.
	/// </summary>
	private String backGroundIDName = "backGround";

	/// <summary>
	/// Name of the id of the header container item.
	/// </summary>
	private String listItemHeader = "list_header";

	/// <summary>
	/// Name of the id of the image container element.
	/// </summary>
	private String imageContainerLayoutIDName = "poiPictureContainer";

	/// <summary>
	/// Gets or sets the Search ListView
	/// </summary>
	private TwoColorListView searchResultListView;

	/// <summary>
	/// Gets or sets the Search FieldView
	/// </summary>
	private SearchFieldView searchFieldView;

	/// <summary>
	/// Gets or sets the duplexSearch ViewAdapter.
	/// </summary>
	private DuplexSearchItemAdapter adapter;

	/// <summary>
	/// Gets or sets the list pair layout data.
	/// </summary>
	private PoiAdapterLayoutData layoutData;

	/// <summary>
	/// Background Color of the listItem (variant1)
	/// </summary>
	private int backgroundColor1;

	/// <summary>
	/// Background Color of the listItem (variant2)
	/// </summary>
	private int backgroundColor2;

	/// <summary>
	/// Text Color of the listItem (variant1)
	/// </summary>
	private int textColor1;

	/// <summary>
	/// Text Color of the listItem (variant2)
	/// </summary>
	private int textColor2;

	/// <summary>
	/// Property key under which the search string of the search field is stored.
	/// </summary>
	public static final String suchePoiActivitySearchString = "SuchePoiActivitySearchString";

	/**
	 * Order matters here: the content view must be set before any findViewById call, and the list
	 * view must exist before its colours are read into the layout data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the layout of the POI search view.
		int layoutId = getResourceProvider().getLayoutRecourceId(this.layoutIDName);
		setContentView(layoutId);

		// Get the ListView of the current layout.
		int id = getResourceProvider().getIdR(this.listViewIDName);
		this.searchResultListView = (TwoColorListView)findViewById(id);

		// Get the SearchFieldView
		id = getResourceProvider().getIdR(this.searchFieldViewID);
		this.searchFieldView = (SearchFieldView)findViewById(id);

		// Fill the list
		ArrayList<IDuplexSearchItem> pois =
				new ArrayList<IDuplexSearchItem>();
		// Copies the customer's points of interest into a list of IDuplexSearchItem so the adapter
		// can search them; an empty model gives an empty list.
		for(PointOfInterest poi : AppContext.instance().getCurrentCustomer().getModel().getPointsOfInterest())
		{
			pois.add(poi);
		}

		// Fill the layout data for the list.
		this.layoutData = new PoiAdapterLayoutData();
		// The two colour pairs come from the TwoColorListView itself, so the colours set on that
		// view decide the alternating row colours.
		this.backgroundColor1 = this.searchResultListView.getBackgroundColor1();
		this.backgroundColor2 = this.searchResultListView.getBackgroundColor2();
		this.textColor1 = this.searchResultListView.getTextColor1();
		this.textColor2 = this.searchResultListView.getTextColor2();
		this.layoutData.setBackgroundColor1(this.backgroundColor1);
		this.layoutData.setBackgroundColor2(this.backgroundColor2);
		this.layoutData.setTextColor1(this.textColor1);
		this.layoutData.setTextColor2(this.textColor2);
		this.layoutData.setBackGroundIDName(this.backGroundIDName);
		this.layoutData.setImageContainerLayoutIDName(this.imageContainerLayoutIDName);
		this.layoutData.setImageViewIDName(this.imageViewIDName);
		this.layoutData.setListItemHeader(this.listItemHeader);
		this.layoutData.setTextViewIDName(this.textViewIDName);

		// Create the adapter for the search result list.
		this.adapter = new PoiAdapter(AppContext.instance().getAndroidContext(),
				R.layout.list_search_item,
				pois,
				this.searchResultListView,
				this.layoutData);

		// Adds the (selected) item onClick listener.
		this.searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// The position is resolved through the adapter rather than the original list, so
            	// that a click on a filtered result picks the shown item.
            	PointOfInterest clickedPoi = (PointOfInterest)SuchePoiActivity.this.adapter.getItem(position);
            	AppContext.instance().setCurrentPointOfInterest(clickedPoi);
            	try
            	{
	            	AppContext.instance().startActivityByClass(PoiDescriptionActivity.class);
            	}
            	catch(InvalidObjectException e)
            	{
            		// A failed start leaves the current point of interest set but the screen
            		// unchanged; the error is only logged and posted as an analytics notification.
            		FenraviaLog.e(e,"");
            		// publish an action on this tracker
            		NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsUiActionEvent", e.toString());
            	}
            }
        });

		// Add the onScrollListener to the list.
		this.searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            	// Redraws the views whenever the scroll state changes.
            	SuchePoiActivity.this.searchResultListView.invalidateViews();
            }

            // Left empty; only scroll state changes need a redraw.
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
            {

            }
        });


        // Restores the last search string and connects the
        // SearchFieldView with the list adapter.
		String searchString = AppContext.getDecoratingProperty(AppContext.instance(),
				SuchePoiActivity.suchePoiActivitySearchString,
				"",
				String.class);

		// The adapter is attached to the list and the search field before the stored text is
		// inserted, so the restored text filters the list straight away. On first use the stored
		// default is an empty string.
		this.searchResultListView.setAdapter(adapter);
        this.searchFieldView.setSearchParameters(adapter);
        this.searchFieldView.setSearchTextIntoSearchField(searchString);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved on every pause, so the search text is restored when this screen is created again.
		String searchString = this.searchFieldView.getSearchTextFromSearchField();
		AppContext.setDecoratingProperty(AppContext.instance(), SuchePoiActivity.suchePoiActivitySearchString, searchString);
	}
}
