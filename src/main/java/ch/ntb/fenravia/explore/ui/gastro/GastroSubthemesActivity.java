/*
 * Lists the points of interest of the theme stored as current in AppContext, with a search field
 * over the same data. onCreate resolves the layout and views by name, then copies the theme's
 * points of interest, leaving the list empty when no theme is set. It builds PoiAdapterLayoutData
 * from the list view's colours and the name fields, and wraps everything in a PoiAdapter. It then
 * wires the click and scroll listeners, and finally hands the adapter to both the list and the
 * search field. A tap makes the tapped point the current one and opens its description screen.
 */
package ch.ntb.fenravia.explore.ui.gastro;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;
import ch.ntb.fenravia.explore.ui.list.PoiAdapter;
import ch.ntb.fenravia.explore.ui.list.PoiAdapterLayoutData;
import ch.ntb.fenravia.explore.ui.list.TwoColorListView;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;
import ch.ntb.fenravia.explore.ui.search_field.DuplexSearchItemAdapter;
import ch.ntb.fenravia.explore.ui.search_field.SearchFieldView;

import java.io.InvalidObjectException;
import java.util.ArrayList;

public class GastroSubthemesActivity extends BaseActionBarActivity  
{	
	/**
	 * Resource names resolved through the resource provider at startup; each must match a layout
	 * or view id name exactly as written.
	 */
	private String layoutIDName = "gastro_subthemes_activity";
	private String listViewIDName= "gastroListView";
	private String imageViewIDName = "poiPicture";
	private String textViewIDName = "name";
	private String backGroundIDName = "backGround";
	private String headerLayoutIDName = "list_header";
	private String searchFieldViewIDName = "serachFieldView";
	private String imageContainerLayoutIDName = "poiPictureContainer";
	
	protected TwoColorListView listView;
	private SearchFieldView searchFieldView;

	private DuplexSearchItemAdapter adapter;
	/**
	 * The model's Iterable is copied into this list, which the adapter is built on.
	 */
	private ArrayList<IDuplexSearchItem> pois;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		
		int layoutId = getResourceProvider().getLayoutRecourceId(layoutIDName);
		setContentView(layoutId);
	    
		int listViewID = getResourceProvider().getIdR(listViewIDName);

        listView = (TwoColorListView) findViewById(listViewID);
        
        int searchFieldViewID = getResourceProvider().getIdR(searchFieldViewIDName);
        searchFieldView = (SearchFieldView) findViewById(searchFieldViewID);
		
		//get all points of interest of the current theme
		pois = new ArrayList<IDuplexSearchItem>();
	
		FenraviaTheme currentTheme = AppContext.instance().getCurrentTheme();
	
		// With no current theme the list stays empty and the screen shows no rows.
		if (currentTheme != null)
		{
			Iterable<PointOfInterest> gastroSubThemes = AppContext.instance().getCurrentCustomer().getModel().getPointOfInterestsForTheme(currentTheme.getId());
			for (PointOfInterest pointOfInterest : gastroSubThemes)
			{
				pois.add(pointOfInterest);
			}
		}
	    
	    PoiAdapterLayoutData data = new PoiAdapterLayoutData();
	    
	    data.setBackgroundColor1(listView.getBackgroundColor1());
	    data.setBackgroundColor2(listView.getBackgroundColor2());
	    data.setTextColor1(listView.getTextColor1());
	    data.setTextColor2(listView.getTextColor2());
	    
	    data.setBackGroundIDName(backGroundIDName);
	    // The header name goes in through setListItemHeader, the name PoiAdapterLayoutData uses
	    // for it.
	    data.setListItemHeader(headerLayoutIDName);
	    data.setImageViewIDName(imageViewIDName);
	    data.setTextViewIDName(textViewIDName);
	    data.setImageContainerLayoutIDName(imageContainerLayoutIDName);
	    
	    // Unlike the other resources, the item layout is passed as a compiled id rather than a
	    // name.
	    adapter = new PoiAdapter(this, R.layout.list_search_item, pois, listView, data);
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	             
	          @Override
	          public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long id) {
	        	  
	        	  FenraviaLog.d("onItemClick");
	        	  
	        	  // The item is read back from the adapter, so the position refers to the
	        	  // adapter's contents at click time.
	        	  PointOfInterest clickedPoi = (PointOfInterest) adapter.getItem(position);
	        	  
	        	  // Stored before the activity starts, since the description screen is opened
	        	  // without extras and must find the point here.
	        	  AppContext.instance().setCurrentPointOfInterest(clickedPoi);
	        	  
	        	  try
	        	  	{
		            	// The search field is told about the click, with a null parent, before
		            	// navigation begins.
		            	searchFieldView.onItemClick(null, clickedView, position, id); 
		            		
		            	AppContext.instance().startActivityByClass(PoiDescriptionActivity.class);                                             
			        }
			        catch(InvalidObjectException e)
			        {
			        	FenraviaLog.e(e, "");
			        	// If the description screen cannot be started, the error is logged and the
			        	// exception text is posted under this notification name.
			        	NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsUiActionEvent", e.toString());
			        }  	 
	        		       		    		      	  
	          }        
	    });
			
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Redraws every visible row whenever the scroll state changes.
				view.invalidateViews();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
								
			}
			        
		 });
			    
		// The adapter is attached to the list first and then handed to the search field, so both
		// work on the same adapter instance.
		listView.setAdapter(adapter);
		searchFieldView.setSearchParameters(adapter);
	}
}
