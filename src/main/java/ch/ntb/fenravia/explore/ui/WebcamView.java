/*
 * Compound view that inflates the view_webcam layout into itself and exposes its name text and
 * image. setText fills in the name, and getImageView hands out the image view for the caller to
 * load. Every constructor inflates first, so both child views are found before any setter can run.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.explore.context.AppContext;

public class WebcamView extends RelativeLayout {

	private static final String VIEW_NAME = "name";
	private static final String VIEW_IMAGE = "image";
	private static final String LAYOUT_ID = "view_webcam";
	
	private TextView nameView;
	private ImageView imageView;

	public WebcamView(Context context) {
		super(context);
		this.init();
	}
	
	public WebcamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
		this.applyAttributes(attrs);
	}
	
	public WebcamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
		this.applyAttributes(attrs);
	}

	public void setText(String name) {
		this.nameView.setText(name);
	}
	
	public ImageView getImageView() {
		return this.imageView;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutID = getResourceProvider().getLayoutRecourceId(LAYOUT_ID);
		// attachToRoot is true, so the inflated views become children of this RelativeLayout and
		// findViewById below can find them.
		inflater.inflate(layoutID, this, true);
		
		int id = getResourceProvider().getIdR(VIEW_NAME);
		this.nameView = (TextView) findViewById(id);
		
		id = getResourceProvider().getIdR(VIEW_IMAGE);
		this.imageView = (ImageView) findViewById(id);
	}

	private void applyAttributes(AttributeSet attrs) {
	}
	
	/**
	 * Resolved through the AppContext singleton on each call; init calls it during construction,
	 * before any subclass fields are set.
	 */
	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}	
}
