/*
 * onCreate resolves the layout and the list view by name. It then looks up the theme whose name
 * comes from the app configuration's gastro setting and copies that theme's subthemes into a list,
 * which stays empty if no such theme exists. Next it fills FenraviaThemeAdapterLayoutData from the
 * list view's colours and the name fields. A FenraviaThemeAdapter built from these is attached to
 * the list, along with a scroll listener.
 */
package ch.ntb.fenravia.explore.ui.gastro;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;
import ch.ntb.fenravia.explore.ui.list.TwoColorListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subthemes of the configured gastro theme. Tapping one goes through FenraviaThemeAdapter's
 * command to the subthemes screen.
 */
public class GastroThemesActivity extends BaseActionBarActivity  
{	
	private String layoutIDName = "gastro_activity";
	private String listViewIDName= "gastroListView";
	private String imageViewIDName = "poiPicture";
	private String textViewIDName = "name";
	private String backGroundIDName = "backGround";
	private String headerLayoutIDName = "list_header";
	/**
	 * Names a layout that the adapter inflates for each row, not a view id.
	 */
	private String imageContainerLayoutIDName = "poiPictureContainer";
		
	private ArrayList<FenraviaTheme> gastroThemesList;
	private ListAdapter listAdapter;	
	private TwoColorListView listView;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
				
	    int layoutId = getResourceProvider().getLayoutRecourceId(layoutIDName);
	    setContentView(layoutId); 
		
		int listViewID = getResourceProvider().getIdR(listViewIDName);

		listView = (TwoColorListView) findViewById(listViewID);
		
		//get all gastro themes
		gastroThemesList = new ArrayList<FenraviaTheme>();
		// The configured name may match no theme; the null check below then leaves the list empty.
		FenraviaTheme gastroTheme = AppContext.instance().getCurrentCustomer().getModel().getTheme(getFenraviaConfiguration().getGastroThemeName());
		
		if (gastroTheme != null)
		{
			List<FenraviaTheme> gastroSubThemes = gastroTheme.getSubthemes();
			for (FenraviaTheme fenraviaTheme : gastroSubThemes)
			{
				gastroThemesList.add(fenraviaTheme);				
			}
		}
	    
	    FenraviaThemeAdapterLayoutData data = new FenraviaThemeAdapterLayoutData();
	    
	    data.setBackgroundColor1(listView.getBackgroundColor1());
	    data.setBackgroundColor2(listView.getBackgroundColor2());
	    data.setTextColor1(listView.getTextColor1());
	    data.setTextColor2(listView.getTextColor2());
	    
	    data.setBackGroundIDName(backGroundIDName);
	    data.setHeaderLayoutIDName(headerLayoutIDName);
	    data.setImageViewIDName(imageViewIDName);
	    data.setTextViewIDName(textViewIDName);
	    data.setImageContainerLayoutIDName(imageContainerLayoutIDName);
	    
	    // FenraviaThemeAdapter.getView inflates rows from the layout data, so the two resource ids
	    // passed to ArrayAdapter are 0.
	    listAdapter = new FenraviaThemeAdapter(this, 0,0, gastroThemesList, data);	
				 
	   
		listView.setAdapter(listAdapter);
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
	}
}
