/*
 * Loads one gallery thumbnail in the background and hands it to an ImageView. The thumbnail
 * manager fetches it by the item file's name and absolute path off the UI thread. On the UI
 * thread, the bitmap is then shown only if the view is still tagged with this item.
 */
package ch.ntb.fenravia.explore.ui.gallery;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import ch.ntb.fenravia.explore.util.FenraviaThumnailManager;

public class LoadThumbnailFromSource extends AsyncTask<Void, Integer, Void>
{
	private ImageView imageView;
	private FenraviaThumnailManager fenraviaThumnailManager;
	private GalleryItem galleryItem;
	
	private Bitmap bitmap;
	
	public LoadThumbnailFromSource(GalleryItem galleryItem, ImageView imageView)
	{
		this.imageView = imageView;
		this.galleryItem = galleryItem;
		fenraviaThumnailManager = FenraviaThumnailManager.instance();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		 bitmap = fenraviaThumnailManager.getThumbnail(galleryItem.getFile().getName(), 
				 galleryItem.getFile().getAbsolutePath());
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		if ((bitmap != null) && (imageView != null) && (galleryItem != null))
		{
			if (imageView.getTag() == galleryItem) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
			
			// The bitmap is cached on the item even when the view was recycled, so the item's next
			// getView shows it without a new load.
			galleryItem.setPhotoBitmapSmall(bitmap);
		}	
		
		super.onPostExecute(result);
	}
}
