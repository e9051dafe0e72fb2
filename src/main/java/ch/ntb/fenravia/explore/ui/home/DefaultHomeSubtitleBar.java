package ch.ntb.fenravia.explore.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaLayoutInflater;

/**
 * This class is for reading out the attributes defined in the attrs.xml-layout file and setting the view.
 */
public class DefaultHomeSubtitleBar extends RelativeLayout {

	/**
	 * id for the layout 
	 */
	private String layoutID;
	
	/**
	 * id for the image 
	 */
	private String imageName;
	
	/**
	 * id for the title 
	 */
	private String title_text;
	
	/**
	 * id for the description 
	 */
	private String description_text;
	
	/**
	 * id so give the description the correct style 
	 */
	private String descriptionViewId;
	
	/**
	 * id so give the image the correct icon 
	 */
	private String imageViewId;
	
	/**
	 * id so give the title the correct style
	 */
	private String textViewId;


	/**
	 * This constructor skips init, so no layout is inflated and no attributes are applied.
	 */
	public DefaultHomeSubtitleBar(Context context) {
		super(context);
	}
	
	public DefaultHomeSubtitleBar(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public DefaultHomeSubtitleBar(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		
		//read out the attributes:
		applyAttributes(attrs);
		
		// Attributes set the layout and all view names, so they must be read before inflating and
		// looking views up.
		FenraviaLayoutInflater.InflateLayout(this, this.layoutID);
		
		//set image 
		int id = AppContext.instance().getResourceProvider()
		.getIdR(this.imageViewId);
		
		ImageView icon = (ImageView) findViewById(id);
		Drawable drawable = AppContext.instance().getResourceProvider().getDrawableR(imageName);
		if(drawable != null) {
			// The image view is required here whenever a drawable is found, as it is used without
			// a null check.
			icon.setImageDrawable(drawable);
		}
		
		//set title text
		if(title_text != null){
		
		id = AppContext.instance().getResourceProvider()
			.getIdR(this.textViewId);
		
		TextView title = (TextView) findViewById(id);
		title.setText(title_text);
		}
		
		//set description text
		if(description_text != null){
		
		id = AppContext.instance().getResourceProvider()
			.getIdR(this.descriptionViewId);
		
		TextView descriptionTitle = (TextView) findViewById(id);
		descriptionTitle.setText(description_text);
		}
		
	}
	/**
	 * read out the attributes defined in the attr.xml-layout file
	 * @param attrs
	 */
	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getRootView().getContext()
					.obtainStyledAttributes(attrs, R.styleable.DefaultHomeSubtitleBar);

			try {
				int n = a.getIndexCount();
				for (int i = 0; i < n; ++i) {
					int attr = a.getIndex(i);					
										
					if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarImageName){
						this.imageName = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarImageName);
					}else if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarTitleIdentifier){
						this.title_text = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarTitleIdentifier);
					}else if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarDescriptionText){
						this.description_text = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarDescriptionText);
					}else if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarLayoutId){
						this.layoutID = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarLayoutId);
					}else if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarImageViewId){
						this.imageViewId = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarImageViewId);
					}else if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarTextViewId){
						this.textViewId = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarTextViewId);
					}else if(attr == R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarDescriptionTextId){
						this.descriptionViewId = a.getString(R.styleable.DefaultHomeSubtitleBar_defaultHomeSubtitleBarDescriptionTextId);
					}
				}
			} finally {
				a.recycle();
			}
		}
	}


}
