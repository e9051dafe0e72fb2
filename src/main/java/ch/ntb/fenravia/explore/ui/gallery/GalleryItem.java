package ch.ntb.fenravia.explore.ui.gallery;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One photo of the gallery: its file, whether it is selected in multi-select mode, and its
 * thumbnail once LoadThumbnailFromSource has loaded it (null until then).
 */
public class GalleryItem 
{
	private File file;
	/**
	 * New items start unselected; only setSelected changes this flag.
	 */
	private boolean selected = false;
	/**
	 * This class only holds the thumbnail. It is set from outside through setPhotoBitmapSmall.
	 */
	private Bitmap photoBitmapSmall;
	
	public GalleryItem(File file)
	{
		this.file = file;
	}

	public File getFile() 
	{
		return file;
	}

	public boolean isSelected() 
	{
		return selected;
	}

	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}

	public Bitmap getPhotoBitmapSmall() 
	{
		return photoBitmapSmall;
	}

	public void setPhotoBitmapSmall(Bitmap photoBitmapSmall) 
	{
		this.photoBitmapSmall = photoBitmapSmall;
	}
}
