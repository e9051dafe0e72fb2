/*
 * Adapter showing each tour tip as a group header with exactly one child row that holds the title,
 * image, HTML description and a button opening the tour detail. On construction and on every
 * notifyDataSetChanged it builds one InAppWebView per tip, keyed by name, and one bitmap per tip,
 * keyed by image path and scaled to the display width. getChildView moves the cached web view into
 * whichever recycled row shows the tip. Layouts and view IDs are looked up through the resource
 * provider by the names in TourTipViewData, and headers alternate two color pairs by position.
 */
package ch.ntb.fenravia.explore.ui.tour_tip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.impl.OpenTourDetailCommand;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.command.ui.CommandImageButton;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.InAppWebView;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.HashMap;
import java.util.List;

public class TourTipAdapter extends BaseExpandableListAdapter
{
	private Context _context;
	private List<TourTip> listItems;
	private TourTipViewData data;
	private ExpandableListView expandableListView;

	/**
	 * Keyed by tip name, so tips with equal names share one entry and the last one built wins.
	 */
	private HashMap<String, InAppWebView> inAppWebViews;
	/**
	 * Keyed by image path; a value is null when decoding failed or was skipped.
	 */
	private HashMap<String, Bitmap> bitmaps;

	public TourTipAdapter(Context context, List<TourTip> listItems, TourTipViewData data, ExpandableListView expandableListView)
	{
		this.listItems = listItems;
		this._context = context;
		this.data = data;
		this.expandableListView = expandableListView;

		bitmaps = new HashMap<String, Bitmap>();
		// Both loaders iterate listItems, so the constructor needs a non-null list, even though
		// getGroupCount accepts null.
		loadBitmaps();

		long timestamp = System.currentTimeMillis();
		refreshWebViews();
		FenraviaLog.i("time to init webviews = %d", System.currentTimeMillis() - timestamp);
	}

	private void loadBitmaps()
	{
		bitmaps.clear();

		long timestamp = System.currentTimeMillis();

		Point size = AppContext.instance().getDisplaySize();

		int width = size.x;

		for (TourTip tourtip : listItems)
		{
			Bitmap bitmap = null;

			BitmapFactory.Options opts = FenraviaBitmapManager.instance().getBitmapOptions(tourtip.getImagePath());

			// An image narrower than the display is decoded at full size; a wider one is sampled
			// down to the display width with its aspect ratio kept.
			if (opts.outWidth < width)
			{
				bitmap = BitmapFactory.decodeFile(tourtip.getImagePath());
			} else
			{
				double scale = ((double)opts.outWidth) / ((double)width);
				// Example: a 2000x1500 image on a 1000-pixel-wide display gives scale 2.0 and
				// height 750, so the request is 1000x750.
				int height = (int)Math.round(((double)opts.outHeight) / scale);

				// With a display width of 0, scale becomes infinite or NaN and height rounds to 0,
				// so decoding is skipped and the bitmap stays null.
				if (width > 0 && height > 0)
				{
					bitmap = FenraviaBitmapManager.instance().decodeSampledBitmapFromUri(tourtip.getImagePath(), width, height);
				}
			}

			if (bitmap == null)
			{
				FenraviaLog.w("bitmap == null: %s", tourtip.getImagePath());
			}

			// A null entry is still stored, so getChildView can log why the image is missing.
			bitmaps.put(tourtip.getImagePath(), bitmap);
		}

		FenraviaLog.i("time to scale bitmaps = %d", System.currentTimeMillis() - timestamp);
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The web views are replaced by new instances; rows still holding old views drop them on
		// their next bind through removeAllViews.
		refreshWebViews();
		loadBitmaps();

		super.notifyDataSetChanged();
	}

	private void refreshWebViews()
	{
		inAppWebViews = new HashMap<String, InAppWebView>();

		for (TourTip tourtip : listItems)
		{
			// Every tip's web view is created up front, and the constructor logs the time this
			// takes.
			InAppWebView tourTipWebView = new InAppWebView(_context);
			tourTipWebView.setText(tourtip.getDescripion());
			inAppWebViews.put(tourtip.getName(), tourTipWebView);
		}
	}

	protected IResourceProvider getResourceProvider()
	{
		return AppContext.instance().getResourceProvider();
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
		// each group has exactly one child: the tour tip of that group
		return listItems.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// getChildrenCount is always 1, so this id is always 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions and change whenever the list changes.
		return false;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View item = convertView;
		ViewHolderTourtipChild holder;

		if (item == null)
		{
			LayoutInflater infalInflater = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int list_itemID = getResourceProvider().getLayoutRecourceId(data.getChildLayoutIDName());

			item = infalInflater.inflate(list_itemID, null);

			holder = new ViewHolderTourtipChild();
			item.setTag(holder);

			// get description
			int descriptionTextViewID = getResourceProvider().getIdR(data.getTextViewDescriptionIDName());
			holder.description = (InAppWebView)item.findViewById(descriptionTextViewID);

			// get titel
			int titelTextViewID = getResourceProvider().getIdR(data.getTextViewTitleIDName());
			holder.title = (TextView)item.findViewById(titelTextViewID);

			// get image
			int imageID = getResourceProvider().getIdR(data.getImageViewIDName());
			holder.image = (ImageView)item.findViewById(imageID);

			//get web view holder
			int webViewHolderID = getResourceProvider().getIdR(data.getWebViewHolderIDName());
			holder.webViewHoler = (ViewGroup)item.findViewById(webViewHolderID);

			// get command
			int cmdID = getResourceProvider().getIdR(data.getCommandLayoutIDName());
			CommandImageButton cmdView = (CommandImageButton) item.findViewById(cmdID);
			holder.cmdView = cmdView;
		} else
		{
			holder = (ViewHolderTourtipChild)item.getTag();
		}

		TourTip tourTip = listItems.get(groupPosition);

		// ++++++++++++++ init command ++++++++++++
		OpenTourDetailCommand cmd;
		// A recycled row keeps its command and is retargeted below; the cast relies on
		// OpenTourDetailCommand being the only kind this method sets.
		if (holder.cmdView.getCommand() != null)
		{
			cmd = (OpenTourDetailCommand)holder.cmdView.getCommand();
		} else
		{
			cmd = new OpenTourDetailCommand();
			holder.cmdView.setCommand(cmd);
		}
		cmd.setTourTip(tourTip);


		// ++++++++++++++ set description ++++++++++++++
		if (tourTip.getDescripion() != null)
		{
			ViewGroup parentOfWebview = holder.webViewHoler;
			// Clears any web view left in the row by the tip it showed before.
			if (parentOfWebview.getChildCount() > 0)
			{
				parentOfWebview.removeAllViews();
			}

			InAppWebView webViewToShow = inAppWebViews.get(tourTip.getName());
			// A view can have only one parent, so the cached web view is detached from the row
			// that last showed it before being added here. The lookup expects refreshWebViews to
			// have built an entry for this tip's name.
			ViewGroup partentOfWebViewToShow = (ViewGroup)webViewToShow.getParent();

			if (partentOfWebViewToShow != null)
			{
				partentOfWebViewToShow.removeView(webViewToShow);
			}
			parentOfWebview.addView(webViewToShow);
		} else
		{
			FenraviaLog.w("tourTip: %s, has no description", tourTip.getName());
			holder.webViewHoler.removeAllViews();
			holder.description.setText("");
		}

		// ++++++++++++++ set header ++++++++++++++
		holder.title.setText(tourTip.getName());

		// ++++++++++++++ set image ++++++++++++++
		boolean hide = true;
		if (tourTip.getImagePath() != null)
		{
			Bitmap bitmap = bitmaps.get(tourTip.getImagePath());
			if (bitmap != null && !bitmap.isRecycled())
			{
				holder.image.setImageBitmap(bitmap);
				holder.image.setVisibility(View.VISIBLE);

				hide = false;
			} else
			{
				// Boxed so the log prints null when there is no bitmap to ask.
				Boolean isRecycled = null;

				if (bitmap != null)
				{
					isRecycled = bitmap.isRecycled();
				}
				FenraviaLog.w("Tourtip: %s, image == null: %b, isRecycled = %b", tourTip.getName(), bitmap == null, isRecycled);
			}
		}

		if (hide)
		{
			FenraviaLog.w("Tourtip: %s has no image", tourTip.getName());
			// GONE removes the image's space from the row, not just its content.
			holder.image.setVisibility(View.GONE);
		}

		return item;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this.listItems.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		// A null list yields zero groups.
		return this.listItems == null ? 0 : this.listItems.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View item = convertView;
		ViewHolderTourtipGroup holder;

		if (item == null)
		{
			LayoutInflater infalInflater = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int list_header_item_tourID = getResourceProvider().getLayoutRecourceId(data.getHeaderLayoutIDName());

			item = infalInflater.inflate(list_header_item_tourID, null);

			holder = new ViewHolderTourtipGroup();
			item.setTag(holder);

			int tourNameID = getResourceProvider().getIdR(data.getTextViewTourNameIDName());
			holder.tourName = (TextView)item.findViewById(tourNameID);

			int groupIndicatorID = getResourceProvider().getIdR(data.getImageViewGroupIndicatorIDName());
			holder.indicator = (ImageView)item.findViewById(groupIndicatorID);

			int backGroundID = getResourceProvider().getIdR(data.getBackGroundIDName());
			holder.background = item.findViewById(backGroundID);
		} else
		{
			holder = (ViewHolderTourtipGroup)item.getTag();
		}

		// The command is built only when the name view is a CommandButton, and a new one is made
		// on every bind.
		if (holder.tourName instanceof CommandButton)
		{
			CommandButton commandButton = (CommandButton)holder.tourName;
			commandButton.setCommand(new TourTipSelectionCommand(holder));
		}

		// The command reads this field when it runs, so a recycled header targets its current
		// group.
		holder.groupPosition = groupPosition;

		String headerTitle = ((TourTip)getGroup(groupPosition)).getName();
		holder.tourName.setText(headerTitle);

		String drawableName;
		if (isExpanded)
		{
			drawableName = data.getDrawableIndicatorOpenIDName();
		} else
		{
			drawableName = data.getDrawableIndicatorCloseIDName();
		}
		holder.indicator.setImageDrawable(getResourceProvider().getDrawableR(drawableName));

		// Even positions use color pair 1 and odd positions pair 2; group 3, for example, gets
		// pair 2.
		if (groupPosition % 2 == 0)
		{
			holder.background.setBackgroundColor(data.getBackgroundColor1());
			holder.tourName.setTextColor(data.getTextColor1());
		} else
		{
			holder.background.setBackgroundColor(data.getBackgroundColor2());
			holder.tourName.setTextColor(data.getTextColor2());
		}

		return item;
	}

	/**
	 * Group header views, cached in the row's tag; the positions stay -1 until the header is
	 * bound.
	 */
	class ViewHolderTourtipGroup
	{
		TextView tourName;
		ImageView indicator;
		View background;
		int groupPosition;
		int childPosition;

		{
			groupPosition = -1;
			childPosition = -1;
		}
	}

	class ViewHolderTourtipChild
	{
		TextView title;
		InAppWebView description;
		ImageView image;
		CommandImageButton cmdView;
		ViewGroup webViewHoler;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Turns a tap on a header's name into a click on that group's list row, so the list's own
	 * expand/collapse and its listeners run.
	 */
	class TourTipSelectionCommand extends AbstractCommand
	{
		public String COMMAND_ID = "kFenraviaTourTipDummyCommand";

		public ViewHolderTourtipGroup holder;

		public TourTipSelectionCommand(ViewHolderTourtipGroup holder)
		{
			this.holder = holder;
		}

		@Override
		public String getId()
		{
			return COMMAND_ID;
		}

		@Override
		public void executeWithArgs(CommandArgs args) throws Exception
		{
			int groupPosition = holder.groupPosition;
			long id = getGroupId(groupPosition);

			long packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
			// The flat position moves as the groups above expand; with all of them open, group 2
			// sits at flat position 4.
			int flatListPosition = expandableListView.getFlatListPosition(packedPosition);

			FenraviaLog.i("perform click on flatListPosition: %d, id: %d", flatListPosition, id);

			expandableListView.performItemClick(holder.background, flatListPosition, id);
		}

		@Override
		public boolean isEnabledWithArgs(CommandArgs args)
		{
			return true;
		}

		@Override
		public String getCommandLabelWithArgs(CommandArgs args)
		{
			return "";
		}

		@Override
		public String getCommandImageNameWithArgs(CommandArgs args)
		{
			return "";
		}
	}

}
