package ch.ntb.fenravia.explore.ui.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.explore.R;

/**
 * Root layout of the gallery screen. Its showActionBar attribute tells FenraviaGalleryActivity
 * whether the action bar is shown in single-photo view; without the attribute it is shown.
 */
public class FenraviaRootGalleryLayout extends RelativeLayout 
{
	private boolean showActionBar = true;

	public FenraviaRootGalleryLayout(Context context) 
	{
		// Created from code there are no attributes, so showActionBar stays true.
		super(context);
	}

	public FenraviaRootGalleryLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		applyAttributes(attrs);
	}

	public FenraviaRootGalleryLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) 
	{
		if (attrs != null) 
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FenraviaRootGalleryLayout);
			try 
			{
				// true is also the default when the attribute is absent from the layout.
				showActionBar = typedArray.getBoolean(R.styleable.FenraviaRootGalleryLayout_showActionBar, true);
			} 
			finally 
			{
				// Recycled in finally, so the TypedArray is released even when getBoolean throws.
				typedArray.recycle();
			}
		}
	}

	public boolean isShowActionBar() 
	{
		return showActionBar;
	}
}
