/*
 * Shows the photos from the app photo folder either as a thumbnail grid or as a swipeable
 * one-photo pager; both views are backed by the same galleryItems list. On each resume it
 * registers for command notifications. If storage permission is granted, it rebuilds the list
 * newest first, deletes thumbnail files in the app files folder that no longer match a photo, and
 * resets the view state. Delete, share and close-single-view arrive as notifications keyed by
 * command id. Delete and share act on each item's selected flag, and in pager mode they first mark
 * the visible photo. Mode and selection flags are copied into AppContext decorating properties.
 */
package ch.ntb.fenravia.explore.ui.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.CloseGallerySingleViewModeCommand;
import ch.ntb.fenravia.explore.command.impl.DeletePhotoCommand;
import ch.ntb.fenravia.explore.command.impl.SharePhotoCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;
import ch.ntb.fenravia.explore.ui.FontTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FenraviaGalleryActivity extends BaseActionBarActivity implements Notifiable
{
	/**
	 * The one list given to both adapters; findPhotos clears and refills this same instance, so
	 * the adapters always see the current photos.
	 */
	private ArrayList<GalleryItem> galleryItems;
	private GridView gridview;
	private GalleryThumnailAdapter imageAdapter;
	private SwipeGalleryPagerViewAdapter swipeSectionsPagerAdapter;
	private ViewPager viewPager;
	/**
	 * Resource names that the resource provider resolves at runtime, instead of generated resource
	 * constants.
	 */
	private String gallery_layout_id_item = "gallery_item";
	private String gallery_layout_id = "gallery_activity";
	private String gallery_layout_id_grid_view = "gridview";
	private String gallery_layout_id_view_pager = "pager";
	private String gallery_string_id_share_subject = "gallery_share_subject";
	private String gallery_string_id_share_text = "gallery_share_text";
	private String gallery_layout_id_image_view_selected = "imageSelected";
	private String gallery_layout_id_image_view_not_selected = "imageNotSelected";
	private String gallery_layout_id_image_view_item_photo = "imageViewItemPhoto";
	private String gallery_no_photo_text_id = "no_photo_text";
	private FontTextView noPhotoView;
	/**
	 * Read from the root layout in getAttributes; when it is false, showActionBar never shows the
	 * bar.
	 */
	private boolean showActionBar = true;
	private ActionBar actionBarV7;
	/**
	 * While set, a grid tap toggles the item's selection instead of opening the pager.
	 */
	private boolean multiSelectActive = false;
	/**
	 * Keys for AppContext decorating properties and event names; init reads openGalleryFromExplore
	 * and then resets it to false, so it takes effect for one init only.
	 */
	public static final String multiSelectedActive = "multiSelectedActive";
	public static final String photosSelected = "photosSelected";
	public static final String singlePhotoOpen = "singlePhotoOpen";
	public static final String openGalleryFromExplore = "openGalleryFromExplore";
	public static final String photoDeletedEvent = "photoDeletedEvent";
	public static final String photoShardeEvent = "photoShardeEvent";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(getResourceProvider().getLayoutRecourceId(gallery_layout_id));

		// Created once here; init only clears and refills it, and never replaces it.
		galleryItems = new ArrayList<GalleryItem>();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// registerNotifications removes this observer before adding it again, and onPause removes
		// it, so notifications are handled only while the activity is resumed.
		registerNotifications();
		init();
	}
	
	private void init()
	{
		//check if storage permission is granted or not
		if (AppContext.instance().getAppState().isPermissionFlagSet(AppState.FenraviaPermission.STORAGE)) 
		{
			// Reached only with storage permission; without it nothing is built until a
			// permissionChangedEvent arrives with the flag set and calls init again.
			multiSelectActive = false;
			
			int id = AppContext.instance().getResourceProvider().getIdR(gallery_no_photo_text_id);
			noPhotoView = (FontTextView) findViewById(id);
			

			// Order matters: the action-bar flag is read before any show or hide, photos are
			// loaded before the empty message and the adapters, and both views must exist before
			// showMultipleImageView or showSingleImage switches between them.
			getAttributes();
			findPhotosAndRemoveUnusedThumbs();
			showMessageIfZeroPhotos();
			initializeGridView();
			initializeViewPager();
			getFenraviaActionBar();
			hideActionBar();		
			AppContext.setDecoratingProperty(AppContext.instance(),singlePhotoOpen, false);
			AppContext.setDecoratingProperty(AppContext.instance(),photosSelected, false);
			AppContext.setDecoratingProperty(AppContext.instance(),multiSelectedActive, false);

			// Example: opened from explore with three photos, the pager opens at index 0, the
			// newest photo; with no photos, or when not opened from explore, the grid shows.
			boolean openFromExplore = AppContext.getDecoratingProperty(AppContext.instance(), openGalleryFromExplore, false, Boolean.class);
			AppContext.setDecoratingProperty(AppContext.instance(),openGalleryFromExplore, false);
			if(!openFromExplore || galleryItems.size() <= 0)//When there are photos, select the first and show it in bigger
			{
				showMultipleImageView();
			}
			else
			{
				showSingleImage(0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterNotifications();
	}

	@Override
	public void onBackPressed() 
	{
		// Back steps out one level at a time: from the pager to the grid, then out of multi-select
		// with selections cleared, and only then finish.
		if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) 
		{
			showMultipleImageView();
		}
		else if(multiSelectActive)
		{
			deselectAllItems();
			setMultiSelectActive(false);
		}
		else
		{
			finish();
		}
	}
	
	private void findPhotosAndRemoveUnusedThumbs() 
	{
		ArrayList<String> fileNamesToFindUnusedThumbnails = new ArrayList<String>();
		
		findPhotos(fileNamesToFindUnusedThumbnails);
		deleteUnusedThumbs(fileNamesToFindUnusedThumbnails);
	}

	private void deleteUnusedThumbs(ArrayList<String> fileNamesToFindUnusedThumbnails)
	{
		// Thumbnails are matched to photos by identical file name: a file here is deleted when its
		// name contains the photo store name but is not the name of a current photo.
		File thumbFolder = this.getFilesDir();
		String photoStoreName = AppContext.instance().getFenraviaConfiguration().getPhotoStoreName();
		File[] thumbFiles = thumbFolder.listFiles();

		for(File file : thumbFiles)
		{
			if(file.getName().contains(photoStoreName))
			{
				if(!fileNamesToFindUnusedThumbnails.contains(file.getName()))
				{					
					file.delete();
				}
			}
		}
	}

	private void getAttributes() 
	{
		// The first child of the content frame is the inflated layout root; only a
		// FenraviaRootGalleryLayout carries the action-bar flag, otherwise the default of true
		// stays.
		ViewGroup viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

		if (viewGroup instanceof FenraviaRootGalleryLayout) 
		{
			FenraviaRootGalleryLayout root = (FenraviaRootGalleryLayout) viewGroup; 
			showActionBar = root.isShowActionBar();			             		
		}
	}

	private void initializeViewPager() 
	{
		int viewPagerId = getResourceProvider().getIdR(gallery_layout_id_view_pager);
		viewPager = (ViewPager) this.findViewById(viewPagerId);	

		// Each init builds a new adapter over the same list, because init runs on every resume.
		swipeSectionsPagerAdapter = new SwipeGalleryPagerViewAdapter(getSupportFragmentManager(),galleryItems);
		viewPager.setAdapter(swipeSectionsPagerAdapter);		
	}

	private void initializeGridView()
	{
		int gridviewId = getResourceProvider().getIdR(gallery_layout_id_grid_view);
		gridview = (GridView) findViewById(gridviewId);		
		imageAdapter = new GalleryThumnailAdapter(galleryItems,gallery_layout_id_item,gallery_layout_id_image_view_selected,gallery_layout_id_image_view_not_selected,gallery_layout_id_image_view_item_photo); 
		gridview.setAdapter(imageAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				GalleryItem pressedGalleryItem = galleryItems.get(position);

				// In multi-select a tap flips the item's selected flag and refreshes the action
				// bar and the thumbnails; otherwise it opens the pager at that position.
				if(multiSelectActive)
				{
					if (pressedGalleryItem.isSelected()) 
					{
						pressedGalleryItem.setSelected(false);
						updateSelectors();
					} 
					else 
					{
						pressedGalleryItem.setSelected(true);
						updateSelectors();
					}
				} 
				else 
				{
					showSingleImage(position);				
				}					
			}
		});	

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				GalleryItem pressedGalleryItem = galleryItems.get(position);				

				// A long press starts multi-select with only this item selected; if multi-select
				// is already on, nothing changes, but the press is still consumed by returning
				// true, so no click follows.
				if(!multiSelectActive)
				{
					deselectAllItems();
					setMultiSelectActive(true);
					pressedGalleryItem.setSelected(true);
					updateSelectors();
				}
				return true;
			}
		});		
	}

	private void findPhotos(ArrayList<String> fileNamesToFindUnusedThumbnails)
	{
		String photoStoreName = AppContext.instance().getFenraviaConfiguration().getPhotoStoreName();
		File photoFolder = AppContext.instance().getPhotoFolder();
		ArrayList<String> photoPaths = new ArrayList<String>(); 
		File[] files = photoFolder.listFiles();		
		
		// Cleared in place rather than replaced, so that the adapters keep the same list instance.
		galleryItems.clear();
			
		if(files != null)
		{
			// newest first
			Arrays.sort( files, new Comparator<Object>()
			{
				public int compare(Object o1, Object o2) 
				{

					// Sorts in descending order of lastModified: a file changed at a later time
					// returns -1 and sorts first; equal times return 0.
					if (((File)o1).lastModified() > ((File)o2).lastModified()) 
					{
						return -1;
					} 
					else if (((File)o1).lastModified() < ((File)o2).lastModified()) 
					{
						return +1;
					} 
					else 
					{
						return 0;
					}
				}
			});				

			for (File file : files) 
			{ 
				// Only names containing the photo store name count as photos; those names also
				// become the keep-list for deleteUnusedThumbs.
				if(file.getName().contains(photoStoreName))
				{
					photoPaths.add(file.getAbsolutePath());	
					GalleryItem item = new GalleryItem(file);
					galleryItems.add(item);
					fileNamesToFindUnusedThumbnails.add(file.getName());
				}
			}
		}
	}	

	private void getFenraviaActionBar() 
	{
		actionBarV7 = getSupportActionBar();

		if(actionBarV7 != null)
		{
			actionBarV7.setTitle(AppContext.instance().getAndroidContext().getString(R.string.app_name)); 			
		}
	}

	private void showSingleImage(int position) 
	{
		// Rebuilds the options menu so that it matches single-photo mode.
		supportInvalidateOptionsMenu();
		if (galleryItems.size() <= 0) 
		{
			FenraviaLog.i("no photos, " + " cant show single Image", "");
		}

		// Out-of-range positions wrap. With five photos, position 5 becomes 0 and position -1
		// becomes 4. With no photos the method only logs, then still switches to the pager.
		if (position > galleryItems.size() - 1) 
		{
			position = 0;
		}

		if (position < 0) 
		{
			position = galleryItems.size() - 1;
		}

		gridview.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(position);
		showActionBar();
		AppContext.setDecoratingProperty(AppContext.instance(),singlePhotoOpen, true);
	}

	private void showActionBar() 
	{
		if (showActionBar) 
		{
			if(actionBarV7 != null)
			{
				actionBarV7.show();
			}
		}
	}

	private void deletePhotos() 
	{
		// In pager mode the visible photo is marked selected, so it is included in the count and
		// in the deletion below.
		if (viewPager.getVisibility() == View.VISIBLE) 
		{
			galleryItems.get(viewPager.getCurrentItem()).setSelected(true);
		}

		int numberOfFilesToDelete=0;

		for(GalleryItem itemToDelete :  galleryItems) 
		{
			if (itemToDelete.isSelected()) 
			{
				numberOfFilesToDelete++;		
			} 
		}

		// With nothing selected, a toast asks for a selection and no dialog opens.
		if(numberOfFilesToDelete==0)
		{
			showSelectItemsMessage();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Delete");
			builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					// The selected items are copied out first, because removing them from
					// galleryItems while looping over it would throw.
					ArrayList<GalleryItem> tempItemsToDelete = new ArrayList<GalleryItem>();
					ArrayList<Integer> pagesNumbers= new ArrayList<Integer>();

					//collect the selected items before they are deleted.
					for(GalleryItem itemToDelete :  galleryItems) 
					{
						if (itemToDelete.isSelected()) 
						{
							tempItemsToDelete.add(itemToDelete);
							pagesNumbers.add(galleryItems.indexOf(itemToDelete));
						}
					}						

					for(GalleryItem galleryItem : tempItemsToDelete) 
					{
						File fileToDelete = galleryItem.getFile();
						fileToDelete.delete();
						galleryItems.remove(galleryItem);
					}

					showMessageIfZeroPhotos();
					setMultiSelectActive(false);
					showMultipleImageView();
					// Once the files are gone, the list is rebuilt from disk, which also deletes
					// the thumbnails of the removed photos; then both adapters are told that the
					// data changed.
					findPhotosAndRemoveUnusedThumbs();
					imageAdapter.notifyDataSetChanged();
					gridview.invalidate();
					swipeSectionsPagerAdapter.notifyDataSetChanged();
					viewPager.invalidate();
					deselectAllItems();					
					NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsUiActionEvent", photoDeletedEvent);
				}
			}).
			setNegativeButton("No", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					// Cancelling clears selections only in pager mode, which undoes the mark on
					// the visible photo; selections made in the grid are kept.
					if (viewPager.getVisibility() == View.VISIBLE) 
					{
						deselectAllItems();
					}
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();			
		}
	}

	private void share() 
	{
		if (viewPager.getVisibility() == View.VISIBLE) 
		{
			galleryItems.get(viewPager.getCurrentItem()).setSelected(true);
		}
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		GalleryItem item;
		File file;
		Intent sharingIntent;
		int numberOfItemsToShare = 0; 

		for(int i = 0; i < galleryItems.size(); i++) 
		{
			item = galleryItems.get(i);

			if (item.isSelected()) 
			{
				file = item.getFile();				
				uris.add(Uri.fromFile(file));
				numberOfItemsToShare++;
			}
		}

		// No selection shows the toast. One photo uses ACTION_SEND with a single Uri extra; two or
		// more use ACTION_SEND_MULTIPLE with the list of file Uris.
		if (numberOfItemsToShare < 1)
		{
			showSelectItemsMessage();
		}
		else
		{
			if (numberOfItemsToShare == 1)
			{
				sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = uris.get(0);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);				
			}
			else
			{
				sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uris);
			}

			sharingIntent.setType("image/jpg");
			
			String gallery_share_subject = getResourceProvider().getStringR(gallery_string_id_share_subject);
			String gallery_share_text = getResourceProvider().getStringR(gallery_string_id_share_text);

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, gallery_share_subject);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, gallery_share_text);

	        try 
	        {
	            // The chooser lets the user pick the target app; if no activity can take the
	            // intent, the exception is logged and passed to the app-level handler.
	            startActivity(Intent.createChooser(sharingIntent,"Share via"));
	        } 
	        catch(ActivityNotFoundException anfe) 
	        {
				// Log exception
				FenraviaLog.w(anfe);
	        	
	            AppContext.instance().handleNotAvailableSystemActivity();
	        }	
	        // Selections are cleared whether or not the chooser started, and the share event is
	        // posted either way.
	        deselectAllItems();
	        
	        NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsUiActionEvent", photoShardeEvent);
		}	
	}

	private void showSelectItemsMessage()
	{
		String selctItemsFirstMessage = AppContext.instance().getResourceProvider().getStringR("selctItemsFirstMessage");			
		Toast.makeText(getApplicationContext(), selctItemsFirstMessage,Toast.LENGTH_SHORT).show();
	}

	private void updateSelectors() 
	{
		boolean somethingSelected = false;
		
		// The action bar shows only while multi-select is on and at least one item is selected;
		// otherwise it is hidden, and photosSelected follows the same result.
		if(multiSelectActive)
		{
			for(GalleryItem item : galleryItems)
			{
				if(item.isSelected())
				{
					somethingSelected = true;
				}
			}
		}
		
		if(somethingSelected)
		{
			showActionBar();
			AppContext.setDecoratingProperty(AppContext.instance(),photosSelected, true);
		}
		else
		{
			hideActionBar();
			AppContext.setDecoratingProperty(AppContext.instance(),photosSelected, false);
		}
		
		imageAdapter.notifyDataSetChanged();
	}

	private void deselectAllItems()
	{
		for(GalleryItem item : galleryItems)
		{
			item.setSelected(false);
		}
		imageAdapter.notifyDataSetChanged();
	}
	
	private void setMultiSelectActive(boolean multiSelectActive)
	{
		// The field is set before updateSelectors, which reads it; the menu is rebuilt only when
		// multi-select is switched on.
		AppContext.setDecoratingProperty(AppContext.instance(),multiSelectedActive, multiSelectActive);
		this.multiSelectActive = multiSelectActive;

		updateSelectors();
		
		if(multiSelectActive)
		{
			supportInvalidateOptionsMenu();
		}
	}

	private void showMessageIfZeroPhotos()
	{
		if(galleryItems.size() <= 0)
		{
			if(noPhotoView != null)
			{
				noPhotoView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(noPhotoView != null)
			{
				noPhotoView.setVisibility(View.GONE);
			}
		}
	}

	private void showMultipleImageView()
	{
		supportInvalidateOptionsMenu();
		deselectAllItems();
		hideActionBar();
		AppContext.setDecoratingProperty(AppContext.instance(),singlePhotoOpen, false);
		gridview.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void hideActionBar() 
	{
		// The bar is hidden only on API level 10 or below, or on level 14 and above when the
		// device has a permanent menu key; on other devices this call leaves it as it is.
		if ((Build.VERSION.SDK_INT <= 10 ||
			// devices with a permanent menu key
			Build.VERSION.SDK_INT >= 14 && ViewConfiguration.get(this).hasPermanentMenuKey())

			&& actionBarV7 != null) 
		{
			actionBarV7.hide();
		}
	}	

	@Override
	public void notify(FenraviaNotification notify) {
		// Routes notifications by id to the matching gallery action; a permission change runs init
		// again only once storage permission is set.
		if (notify.getId().equals(DeletePhotoCommand.COMMAND_ID)) {

			deletePhotos();
		} else if (notify.getId().equals(SharePhotoCommand.COMMAND_ID)) {

			share();
		}else if (notify.getId().equals(CloseGallerySingleViewModeCommand.COMMAND_ID)) {

			showMultipleImageView();
		}else if (notify.getId().equals("permissionChangedEvent")) {

    		if (AppContext.instance().getAppState().isPermissionFlagSet(AppState.FenraviaPermission.STORAGE)) 
    		{
    			init();
    		}
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Any earlier registration of this observer is removed before the four ids are added.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				DeletePhotoCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver(
				SharePhotoCommand.COMMAND_ID, this);	
		NotificationCenter.defaultCenter().addObserver(
				CloseGallerySingleViewModeCommand.COMMAND_ID, this);	
		NotificationCenter.defaultCenter().addObserver(
				"permissionChangedEvent", this);	
	}
}
