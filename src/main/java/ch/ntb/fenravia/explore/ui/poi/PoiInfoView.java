/*
 * Panel showing the current point of interest's title, HTML description and picture in a layout
 * chosen by name. The constructors apply XML attributes before init, which inflates the layout and
 * caches the three views by id name. While attached it listens on the notification center: a POI
 * change redraws or hides the panel, and the close-info command hides it. Attaching or a
 * configuration change redraws the panel from the app context's current POI. Picture visibility is
 * decided per POI from its image path, two flags and the screen orientation.
 */
package ch.ntb.fenravia.explore.ui.poi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.ClosePoiInfoFieldCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.InAppWebView;

public class PoiInfoView extends RelativeLayout implements Notifiable {

	private static final String DEFAULT_POINT_OF_INTEREST_INFO_VIEW_EXPLORE_LAYOUT_NAME = "point_of_interest_info_view_explore";

	private static final String WEB_VIEW_POI_DESCRIPTION_ID = "webViewPoiDescription";

	private static final String TEXT_VIEW_POI_TITLE_ID = "textViewPoiTitle";

	private static final String EXPLORE_POI_PICTURE_ID = "explorePoiPicture";

	private static final String EXPLORE_POI_PICTURE_LAYOUT_TAG = "explorePoiPictureLayout";

	/**
	 * Title colour used when showPoi is called with its flag set; colorNormal is used otherwise.
	 */
	protected int colorError;
	protected int colorNormal = Color.BLACK;

	protected boolean showOutOfRangeErrors = true;
	/**
	 * showImageIfNotExists keeps an empty picture area for POIs without an image path; setting
	 * showImageInPortraitMode to false hides the picture in portrait.
	 */
	protected boolean showImageIfNotExists = true;
	protected boolean showImageInPortraitMode = true;
	protected boolean fullScreen = false;
	protected String layoutName = DEFAULT_POINT_OF_INTEREST_INFO_VIEW_EXPLORE_LAYOUT_NAME;

	protected TextView textViewTitle;
	protected InAppWebView webViewDescription;
	protected ImageView imageViewPoiPicture;

	public PoiInfoView(Context context) {
		super(context);
		init();
	}

	public PoiInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are applied before init so that a layoutName attribute decides which layout
		// gets inflated.
		applyAttributes(attrs);
		init();
	}

	public PoiInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
		init();
	}

	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}

	protected IFenraviaConfiguration getFenraviaConfiguration() {
		return AppContext.instance().getFenraviaConfiguration();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showActualPoi();
	}

	/**
	 * With no current POI this leaves visibility unchanged rather than hiding the panel.
	 */
	private void showActualPoi(){
		PointOfInterest poi = AppContext.instance().getCurrentPointOfInterest();
		if (poi != null) {
			setVisibility(View.VISIBLE);
			showPoi(poi);
		}
	}

	protected void init() {
		String layoutName = this.layoutName;
		// A null or empty layoutName attribute falls back to the default layout.
		if (layoutName == null || layoutName.equals("")) {
			layoutName = DEFAULT_POINT_OF_INTEREST_INFO_VIEW_EXPLORE_LAYOUT_NAME;
		}

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutID = getResourceProvider().getLayoutRecourceId(layoutName);
		inflater.inflate(layoutID, this, true);

		// Ids are resolved by name, so any layout used must contain views with these three id
		// names.
		int textViewTitleID = getResourceProvider().getIdR(TEXT_VIEW_POI_TITLE_ID);
		int webViewDescriptionID = getResourceProvider().getIdR(WEB_VIEW_POI_DESCRIPTION_ID);
		int imageViewPoiPictureID = getResourceProvider().getIdR(EXPLORE_POI_PICTURE_ID);

		textViewTitle = (TextView) findViewById(textViewTitleID);
		String languageSpecificTextAlignment = AppContext.instance().getLanguageSpecificTextAlignment();
		// Any alignment other than left or right is logged and treated as left.
		if ("left".equals(languageSpecificTextAlignment)) {
			textViewTitle.setGravity(Gravity.LEFT);
		} else if ("right".equals(languageSpecificTextAlignment)) {
			textViewTitle.setGravity(Gravity.RIGHT);
		} else {
			FenraviaLog.w("no languageSpecificTextAlignment specified!");
			textViewTitle.setGravity(Gravity.LEFT);
		}
		webViewDescription = (InAppWebView) findViewById(webViewDescriptionID);
		imageViewPoiPicture = (ImageView) findViewById(imageViewPoiPictureID);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotifications();
		showActualPoi();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}

	private void showPoi(PointOfInterest poi) {
		showPoi(poi, false);
	}

	/**
	 * Fills the text fields, then sets the picture; an image counts as existing whenever the path
	 * is non-null. Example: a POI without a path, with showImageIfNotExists true, in portrait and
	 * with showImageInPortraitMode false, gets VISIBLE after the first checks and then GONE.
	 */
	protected void showPoi(PointOfInterest poi, boolean mangenta ) {
		boolean imageExists = false;
		int orientation = -1;
		writeToPoiField(poi.getName(), poi.getDescripion(), mangenta);
		View parent = getParentByTag(imageViewPoiPicture, EXPLORE_POI_PICTURE_LAYOUT_TAG);
		if(poi.getImagePath()!=null)
		{
			imageExists = true;
			Bitmap originalSizeBitmap = BitmapFactory.decodeFile(poi.getImagePath());
			if(originalSizeBitmap !=  null){
				imageViewPoiPicture.setImageBitmap(originalSizeBitmap);

			}
		}

		// Orientation is read only from an Activity context; otherwise it stays -1 and the
		// portrait rule never applies.
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			orientation = activity.getResources().getConfiguration().orientation;
		}
		int visibility = (imageExists) ? VISIBLE : GONE;
		if (!imageExists && showImageIfNotExists) {
			visibility = VISIBLE;
			// Clearing the drawable keeps the previous POI's picture from showing in the empty
			// area.
			imageViewPoiPicture.setImageDrawable(null);
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!showImageInPortraitMode) {
				visibility = GONE;
			}
		}
		imageViewPoiPicture.setVisibility(visibility);
		// The ancestor tagged explorePoiPictureLayout, when found, takes the same visibility, so
		// the picture block shows or hides as a unit.
		if (parent != null) {
			parent.setVisibility(visibility);
		}
	}


	/**
	 * Climbs from imageViewPoiPicture itself through its parents and returns the first view whose
	 * tag equals the given tag, or null once the parent is no longer a View.
	 */
	private View getParentByTag(View child, String tag) {
		View parent = imageViewPoiPicture;
		while (parent != null) {
			if (parent.getTag() != null && parent.getTag().equals(tag)) {
				return parent;
			} else {
				if (parent.getParent() instanceof View) {
					parent = (View) parent.getParent();
				} else {
					parent = null;
				}
			}
		}
		return null;
	}

	/**
	 * A null title or text becomes an empty string; the title is parsed as HTML, and the
	 * description's background is made transparent with colour 0.
	 */
	private void writeToPoiField(String titel, String text, boolean errorColor) {
		if (titel == null) {
			titel = "";
		}
		if (text == null) {
			text = "";
		}
		// bringToFront raises this panel above its siblings in the parent before it is filled.
		this.bringToFront();
		webViewDescription.setText(text);
		webViewDescription.setBackgroundColor(0);
		textViewTitle.setText(Html.fromHtml(titel));

		if (errorColor) {
			textViewTitle.setTextColor(colorError);
		} else {
			textViewTitle.setTextColor(colorNormal);
		}
	}

	/**
	 * Only attributes present in the XML overwrite the field defaults; the TypedArray is recycled
	 * even if reading throws.
	 */
	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.PoiInfoView);
			try {
				int count = typedArray.getIndexCount();
				for (int i = 0; i < count; ++i) {
					int attr = typedArray.getIndex(i);
					if (attr == R.styleable.PoiInfoView_titleColor) {
						colorNormal = typedArray.getColor(R.styleable.PoiInfoView_titleColor, Color.BLACK);
					} else if (attr == R.styleable.PoiInfoView_showOutOfRangeErrors) {
						showOutOfRangeErrors = typedArray.getBoolean(R.styleable.PoiInfoView_showOutOfRangeErrors, true);
					} else if (attr == R.styleable.PoiInfoView_fullScreen) {
						fullScreen = typedArray.getBoolean(R.styleable.PoiInfoView_fullScreen, false);
					} else if (attr == R.styleable.PoiInfoView_layoutName) {
						layoutName = typedArray.getString(R.styleable.PoiInfoView_layoutName);
					} else if (attr == R.styleable.PoiInfoView_showImageIfNotExists) {
						showImageIfNotExists = typedArray.getBoolean(R.styleable.PoiInfoView_showImageIfNotExists, true);
					} else if (attr == R.styleable.PoiInfoView_showImageInPortraitMode) {
						showImageInPortraitMode = typedArray.getBoolean(R.styleable.PoiInfoView_showImageInPortraitMode, true);
					}
				}
			} finally {
				typedArray.recycle();
			}
		}
	}


	@Override
	public void notify(FenraviaNotification notify) {
		// Ids other than these two, such as modelStatusChangedEvent, pass through with no effect.
		if (notify.getId().equals(ClosePoiInfoFieldCommand.COMMAND_ID)) {
			setVisibility(View.GONE);
		} else if (notify.getId().equals(
				"currentPointOfInterestChangedEvent")) {
			// The notification info must be the new PointOfInterest; null means there is none, and
			// the panel is hidden.
			PointOfInterest poi = (PointOfInterest) notify.getInfo();
			if (poi != null) {
				showPoi(poi);
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}

		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removing this observer first means repeated attaches do not register it twice for the
		// three ids.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentPointOfInterestChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("modelStatusChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(ClosePoiInfoFieldCommand.COMMAND_ID, this);
	}
}
