/*
 * Adapts a list of duplex search items to rows that show each item's result text, an optional
 * thumbnail and alternating colours. The constructor decodes thumbnails once: each item's primary
 * search text names a command in the command service, and that command's image name is loaded as a
 * file path or as a named image. getView inflates rows once and reuses them through a view holder.
 * It resolves the row's view IDs by name from the layout data. When the name view is a command
 * button, pressing it replays a list item click for the row the holder currently shows.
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
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.search_field.DuplexSearchItemAdapter;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandListSearchAdapter extends DuplexSearchItemAdapter{
	
	private Context context;
	private ListView listView;
	private PoiAdapterLayoutData layoutData;
	/**
	 * Thumbnails keyed by primary search text. Items that share a text share one entry, and the
	 * last one decoded wins. Items with no command or image have no entry.
	 */
	private HashMap<String, Bitmap> bitmapMap;

	public CommandListSearchAdapter(Context context, int resource, ArrayList<IDuplexSearchItem> searchItems, ListView listView, PoiAdapterLayoutData layoutData){
		super(context, resource, searchItems);
		this.context = context;
		this.listView = listView;
		this.layoutData = layoutData;
		initThumbnails(searchItems);
	}
	
	private void initThumbnails(ArrayList<IDuplexSearchItem> searchItems){
		
		this.bitmapMap = new HashMap<String, Bitmap>();
		// Requested decoding bound in pixels, used for both width and height on both decode paths.
		int bitmapSize = 200;
		
		// One argument object, carrying this adapter, serves every command's image name lookup.
		CommandArgs args = new CommandArgs(this, null);
		
		for(IDuplexSearchItem searchItem : searchItems){
			ICommand command = CommandService.defaultService().getCommand(searchItem.getPrimarySearchText());
			// Null and empty image names are both skipped, so that item shows no thumbnail.
			if (command != null && command.getCommandImageNameWithArgs(args) != null && !"".equals(command.getCommandImageNameWithArgs(args))){
				String imagePath = command.getCommandImageNameWithArgs(args);
				Bitmap bitmap = null;
				// A path that exists is decoded as a file. Otherwise the same string is treated as
				// an image name.
				if (IOService.defaultIO().exists(imagePath)){
					bitmap = FenraviaBitmapManager.instance().decodeSampledBitmapFromUri(imagePath, bitmapSize, bitmapSize);
				} else {
					bitmap = FenraviaBitmapManager.instance().decodeSampledBitmapFromName(imagePath, bitmapSize, bitmapSize);
				}
				// A failed decode adds no entry, and getView then hides the image area for that
				// row.
				if (bitmap != null){
					this.bitmapMap.put(searchItem.getPrimarySearchText(), bitmap);
				}
			}
		}
	}
	
	protected IResourceProvider getResourceProvider(){
		return AppContext.instance().getResourceProvider();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		IDuplexSearchItem searchItem = (IDuplexSearchItem) this.getItem(position);
		View view = null;
		ViewHolderPoiSearch holder = null; 
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout and view IDs come from names in the layout data, resolved at run time
			// through the resource provider.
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
				// Created once per inflated row. It holds the holder, not a position, so it
				// follows the holder as the row is recycled.
				commandButton.setCommand(new PoiSearchSelectionCommand(holder));
			}
			
		} else {
			view = convertView;
			// A recycled row reuses its holder, so the ID lookups above run only once per inflated
			// view.
			holder = (ViewHolderPoiSearch) view.getTag();
		}
		
		holder.name.setText(searchItem.getResultText());
		// With no thumbnail, both the image and its container are set to GONE, so the row shows
		// only its text.
		if (this.bitmapMap.containsKey(searchItem.getPrimarySearchText())){
			holder.image.setImageBitmap(this.bitmapMap.get(searchItem.getPrimarySearchText()));
			holder.image.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		}
		// Updated on every bind, so the selection command reports the row's current position, not
		// the one it was created with.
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
			int position = this.holder.position;
			// Reproduces a list tap, so the list's item click listener receives the bound row
			// view, its position and its id.
			long id = CommandListSearchAdapter.this.getItemId(position);
			CommandListSearchAdapter.this.listView.performItemClick(holder.parent, position, id);
		}
		
		@Override
		public boolean isEnabledWithArgs(CommandArgs args) {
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
