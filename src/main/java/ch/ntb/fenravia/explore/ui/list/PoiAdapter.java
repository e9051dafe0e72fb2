/*
 * Adapts points of interest to list rows that show a name, an optional thumbnail and alternating
 * colours. The constructor decodes thumbnails from the current customer's model, not from the list
 * passed in. getView looks each one up by the point of interest object itself. Row views are
 * inflated once and reused through a view holder, with view IDs resolved by name from the layout
 * data. A command button in the name slot replays a list item click for the row it currently
 * shows.
 */
package ch.ntb.fenravia.explore.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.search_field.DuplexSearchItemAdapter;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PoiAdapter extends DuplexSearchItemAdapter{
	
	private Context context;
	private ListView listView;
	private PoiAdapterLayoutData layoutData;
	/**
	 * Keyed by PointOfInterest, so a row finds its thumbnail only when its item equals an object
	 * from the customer model under equals and hashCode.
	 */
	private HashMap<PointOfInterest, Bitmap> bitmapMap;

	public PoiAdapter(Context context, int resource, ArrayList<IDuplexSearchItem> pointsOfInterest, ListView listView, PoiAdapterLayoutData layoutData){
		// Every item in this list must be a PointOfInterest, because getView casts each one.
		super(context, resource, pointsOfInterest);
		this.context = context;
		this.listView = listView;
		this.layoutData = layoutData;
		initThumbnails();
	}
	
	private void initThumbnails(){
		this.bitmapMap = new HashMap<PointOfInterest, Bitmap>();
		ArrayList<PointOfInterest> pois = new ArrayList<PointOfInterest>();
				
		// Walks all points of interest in the current customer's model, which must be available
		// when the adapter is built.
		Iterator<PointOfInterest> it = AppContext.instance().getCurrentCustomer().getModel().getPointsOfInterest()
				.iterator();

		while (it.hasNext()) {
			PointOfInterest poi = it.next();
			pois.add(poi);
			
			// Only points with a thumbnail path are decoded, at a requested bound of 100 by 100
			// pixels. The decoded result is stored as returned.
			if (poi.getImageThumbNailPath() != null){
				Bitmap bitmap = FenraviaBitmapManager.instance()
						.decodeSampledBitmapFromUri(poi.getImageThumbNailPath(), 100, 100);
				this.bitmapMap.put(poi, bitmap);
			}
		}
	}
	
	protected IResourceProvider getResourceProvider(){
		return AppContext.instance().getResourceProvider();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cast throws ClassCastException for any item that is not a PointOfInterest.
		PointOfInterest poi = (PointOfInterest) this.getItem(position);
		View view = null;
		ViewHolderPoiSearch holder = null; 
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout and view IDs are names from the layout data, resolved at run time through
			// the resource provider.
			view = inflater.inflate(this.getResourceProvider().getLayoutRecourceId(this.layoutData.getListItemHeader()), parent, false);
			holder = new ViewHolderPoiSearch();
			view.setTag(holder);
			// get view by name
			int textViewNameID = this.getResourceProvider().getIdR(this.layoutData.getTextViewIDName());
			holder.name = (TextView)view.findViewById(textViewNameID);
			// get view by name
			int imageViewPictureID = this.getResourceProvider().getIdR(this.layoutData.getImageViewIDName());
			holder.image = (ImageView)view.findViewById(imageViewPictureID);
			// get view by name
			int relativeLayoutBackgroundID = this.getResourceProvider().getIdR(this.layoutData.getBackGroundIDName());
			holder.background = (RelativeLayout)view.findViewById(relativeLayoutBackgroundID);
			// get view by name
			int imageContainerLayoutID = this.getResourceProvider().getIdR(this.layoutData.getImageContainerLayoutIDName());
			holder.imageLayout = (RelativeLayout)view.findViewById(imageContainerLayoutID);
			
			if (holder.name instanceof CommandButton){
				CommandButton commandButton = (CommandButton)holder.name;
				// Bound to the holder, not a position, so after recycling it acts for whichever
				// row the holder now shows.
				commandButton.setCommand(new PoiSearchSelectionCommand(holder));
			}
			
		} else {
			view = convertView;
			holder = (ViewHolderPoiSearch) view.getTag();
		}
		
		holder.name.setText(poi.getName());
		// A row with no map entry hides both the image and its container, leaving only the name.
		if (this.bitmapMap.containsKey(poi)){
			holder.image.setImageBitmap(this.bitmapMap.get(poi));
			holder.image.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		}
		// Refreshed on every bind, so the selection command reads the row's current position.
		holder.position = position;
		holder.parent = view;
		
		// Background
		if (position % 2 == 0){
			holder.background.setBackgroundColor(this.layoutData.getBackgroundColor1());
			holder.name.setTextColor(this.layoutData.getTextColor1());
		} else {
			holder.background.setBackgroundColor(this.layoutData.getBackgroundColor2());
			holder.name.setTextColor(this.layoutData.getTextColor2());
		}
		
		return view;
	}
	
	class ViewHolderPoiSearch {
		int position = -1;
		RelativeLayout background;
		ImageView image;
		RelativeLayout imageLayout;
		TextView name;
		View parent;
	}
	
	//#############################################################
	// Commands
	//#############################################################
	
	class PoiSearchSelectionCommand extends AbstractCommand{
		
		public ViewHolderPoiSearch holder;
		public String COMMAND_ID = "kFenraviaPPoiSearchSelectionCommand";
		
		public PoiSearchSelectionCommand(ViewHolderPoiSearch holder){
			this.holder = holder;
		}

		@Override
		public String getId() {
			return COMMAND_ID;
		}

		@Override
		public void executeWithArgs(CommandArgs args) throws Exception {
			// Reads the position from the shared holder at click time. It passes that position,
			// the adapter's item id and the row view to performItemClick, just as a tap on the row
			// would.
			int position = this.holder.position;
			long id = PoiAdapter.this.getItemId(position);
			PoiAdapter.this.listView.performItemClick(holder.parent, position, id);
		}
		
		@Override
		public boolean isEnabledWithArgs(CommandArgs args) {
			// Always enabled. The label and image name below are both empty strings.
			return true;
		}
		
		@Override
		public String getCommandLabelWithArgs(CommandArgs args) {
			return "";
		}

		@Override
		public String getCommandImageNameWithArgs(CommandArgs args) {
			return "";
		}
	}
}
