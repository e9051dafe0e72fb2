/*
 * Supplies one thumbnail view per gallery item to an adapter-backed view. For each position,
 * getView reuses or inflates an item layout whose resource and child ids are looked up by name
 * through the app's resource provider. It tags the photo view with its item, then either shows the
 * item's cached small bitmap or hides the view and starts a LoadThumbnailFromSource task to fill
 * it later. The two selection markers follow the item's selected flag, but only while the
 * multi-select property in AppContext is on.
 */
package ch.ntb.fenravia.explore.ui.gallery;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.ArrayList;

public class GalleryThumnailAdapter extends BaseAdapter 
{
	private ArrayList<GalleryItem> galleryItems;
	
	/**
	 * These four strings are resource names, not ids, and getView looks them up on every call.
	 */
	private String gallery_layout_id_item;
	private String gallery_layout_id_image_view_item_photo;
	private String gallery_layout_id_image_view_not_selected;
	private String gallery_layout_id_image_view_selected;
	
	private LayoutInflater inflater;

	public GalleryThumnailAdapter(ArrayList<GalleryItem> gallery_items, 
								String gallery_layout_id_item,
								String gallery_layout_id_image_view_selected,
								String gallery_layout_id_image_view_not_selected,
								String gallery_layout_id_image_view_item_photo)
	{
		galleryItems = gallery_items;
		
		this.gallery_layout_id_item = gallery_layout_id_item;
		this.gallery_layout_id_image_view_item_photo = gallery_layout_id_image_view_item_photo;
		this.gallery_layout_id_image_view_not_selected = gallery_layout_id_image_view_not_selected;
		this.gallery_layout_id_image_view_selected = gallery_layout_id_image_view_selected;
	}

	@Override
	public int getCount() {
		return galleryItems.size();	
	}

	@Override
	public Object getItem(int position) {
		
		return null;	
	}

	@Override
	public long getItemId(int position) {
		
		return 0;	
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View galleryItemView = convertView;
		// A view is inflated only when the list has none to recycle; otherwise the recycled view
		// is refilled below.
		if (convertView == null)
		{
			inflater = LayoutInflater.from(AppContext.instance().getAndroidContext());
			// The row is inflated with no parent, so the layout's own root layout parameters are
			// not applied here.
			galleryItemView = inflater.inflate(getResourceProvider().getLayoutRecourceId(gallery_layout_id_item), null);
		}
		
		// Ids are looked up on every call, recycled views included, because the holder-less design
		// keeps nothing from earlier calls.
		int selector_image_selected_resource_id = getResourceProvider().getIdR(gallery_layout_id_image_view_selected);
		ImageView selectorSelectedImageView = (ImageView) galleryItemView.findViewById(selector_image_selected_resource_id);
		int selector_image_not_selected_resource_id = getResourceProvider().getIdR(gallery_layout_id_image_view_not_selected);
		ImageView selectorNotSelectedImageView = (ImageView) galleryItemView.findViewById(selector_image_not_selected_resource_id);
		
		int photo_image_resource_id = getResourceProvider().getIdR(gallery_layout_id_image_view_item_photo);
		ImageView photoImageView = (ImageView) galleryItemView.findViewById(photo_image_resource_id);
		
		GalleryItem galleryItem = galleryItems.get(position);
		// The tag must be set before the load task starts, because the task's completion compares
		// against it.
		photoImageView.setTag(galleryItem);
		
		if (galleryItem.getPhotoBitmapSmall() == null)
		{
			// A recycled view may still hold another item's bitmap, so it is hidden until the new
			// thumbnail arrives.
			photoImageView.setVisibility(View.GONE);
			            
            // The task holds this ImageView and shows the bitmap only if the view's tag is still
            // this item, so a view recycled for another position keeps that position's photo.
            LoadThumbnailFromSource ltfs = new LoadThumbnailFromSource(galleryItem, photoImageView);
            ltfs.execute(null, null, null);
		}
		else
		{
			photoImageView.setImageBitmap(galleryItem.getPhotoBitmapSmall());
			photoImageView.setVisibility(View.VISIBLE);
		}
				
		// Read anew for each row, defaulting to false when the property is absent, in which case
		// both markers are hidden.
		boolean multiSelectActive = AppContext.getDecoratingProperty(AppContext.instance(), "multiSelectedActive", false, Boolean.class);
		
		// Exactly one marker is visible in multi-select mode: the selected one if the item is
		// selected, otherwise the not-selected one.
		if (multiSelectActive)
		{
			if (galleryItem.isSelected())
			{
				selectorSelectedImageView.setVisibility(View.VISIBLE);
				selectorNotSelectedImageView.setVisibility(View.GONE);
			}
			else
			{
				selectorSelectedImageView.setVisibility(View.GONE);
				selectorNotSelectedImageView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			selectorSelectedImageView.setVisibility(View.GONE);
			selectorNotSelectedImageView.setVisibility(View.GONE);
		}
		
		return galleryItemView;
	}
	
	/**
	 * Kept as a protected method so a subclass can supply a different resource provider for all id
	 * lookups.
	 */
	protected IResourceProvider getResourceProvider()
	{
		return AppContext.instance().getResourceProvider();
	}
}
