/*
 * Backs a view pager with one DummySectionFragment per gallery item. Each fragment receives the
 * shared item list and its own index. From these it builds the picture's absolute path and loads
 * that bitmap into a zoomable TouchImageView. The path is also written to the saved state, so a
 * fragment the system recreates without the setters can still show its picture. Page count follows
 * the list size.
 */
package ch.ntb.fenravia.explore.ui.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.home.FenraviaFragment;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.ArrayList;

public class SwipeGalleryPagerViewAdapter extends FragmentPagerAdapter 
{
	private ArrayList<GalleryItem> galleryItems;
	
	public SwipeGalleryPagerViewAdapter(FragmentManager fm, ArrayList<GalleryItem> galleryItems) 
	{
		super(fm);
		this.galleryItems = galleryItems;
	}

	/**
	 * Called only when the fragment manager holds no fragment for this position yet.
	 */
	@Override
	public Fragment getItem(int position) 
	{
		DummySectionFragment fragment = new DummySectionFragment();
		
		fragment.setGalleryItems(galleryItems);
		fragment.setItemNumber(position);
		
        return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// A page the system restored comes back here without getItem, so it gets the list too.
		DummySectionFragment fragment = (DummySectionFragment) super.instantiateItem(container, position);
		fragment.setGalleryItems(galleryItems);
		fragment.setItemNumber(position);
		return fragment;
	}

	@Override
	public int getCount() 
	{
		return galleryItems.size();
	}

	/**
	 * Returning POSITION_NONE makes the pager treat every page as changed after
	 * notifyDataSetChanged, so it asks instantiateItem again, which refreshes each page's list and
	 * index.
	 */
	@Override
    public int getItemPosition(Object object) 
	{
        return POSITION_NONE;
    }
	

    /**
     * A pager page showing one gallery picture in a zoomable image view.
     */
    public static class DummySectionFragment extends FenraviaFragment 
    {
    	private ArrayList<GalleryItem> galleryItems = null;
    	/**
    	 * -1 means not set; onSaveInstanceState and onCreateView check for it before indexing the
    	 * list.
    	 */
    	private int itemNumber = -1;
    	
    	private static final String KEY_PICTURE_PATH = "picturePath";
    	
    	/** Picture path kept in the saved state, used when the fragment is recreated by the system. */
    	private String savedPicturePath = null;
    	
        public DummySectionFragment() 
        {
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
        	super.onCreate(savedInstanceState);
        	if (savedInstanceState != null)
        	{
        		savedPicturePath = savedInstanceState.getString(KEY_PICTURE_PATH);
        	}
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState)
        {
        	super.onSaveInstanceState(outState);
        	// A live list takes precedence. For example, with three items and itemNumber 1 the
        	// second file's path is saved; with itemNumber 5 the earlier saved path is kept
        	// instead.
        	if (galleryItems != null && itemNumber >= 0 && itemNumber < galleryItems.size())
        	{
        		outState.putString(KEY_PICTURE_PATH, galleryItems.get(itemNumber).getFile().getAbsolutePath());
        	}
        	else if (savedPicturePath != null)
        	{
        		// Writing the restored path out again lets the picture survive more than one
        		// recreation in a row.
        		outState.putString(KEY_PICTURE_PATH, savedPicturePath);
        	}
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
        	if (galleryItems == null && savedPicturePath == null)
        	{
        		// A fragment recreated by the system without the setters uses the saved picture path.
        		throw new IllegalStateException("gallery items not set");
        	}
        	
        	// A list without an index cannot choose a picture, so this case fails early rather
        	// than indexing at -1.
        	if (galleryItems != null && itemNumber < 0)
        	{
        		throw new IllegalStateException("item number not set");
        	}
        	
        	// When both a list and a saved path exist, the list wins.
        	String picturePath = galleryItems != null
        			? galleryItems.get(itemNumber).getFile().getAbsolutePath()
        			: savedPicturePath;
        	
        	int resourceID = AppContext.instance().getResourceProvider().getLayoutRecourceId("gallery_pager_view");
            View rootView = inflater.inflate(resourceID, container, false);
            
            int touchImageViewId = AppContext.instance().getResourceProvider().getIdR("touchImageView");
            TouchImageView touchImageView = (TouchImageView) rootView.findViewById(touchImageViewId);
            // Allows zooming up to four times the fitted size.
            touchImageView.setMaxZoom(4f);
            
            // The bitmap manager receives the path, the target view, and 400 by 400 as its size
            // arguments.
            FenraviaBitmapManager.instance().loadBitmap(picturePath, touchImageView, 400, 400);
            
            return rootView;
        }
        
        @Override 
        public void onStart()
        {        	
        	super.onStart();
        }
        
        public void setGalleryItems(ArrayList<GalleryItem> galleryItems)
        {
        	this.galleryItems = galleryItems;
        }
        
        public void setItemNumber(int itemNumber)
        {
        	this.itemNumber = itemNumber;
        }
    }
}
