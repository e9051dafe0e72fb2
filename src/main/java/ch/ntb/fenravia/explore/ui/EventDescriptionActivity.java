/*
 * Shows the current event item from AppContext: title, description, picture, date and location,
 * and organizer. onCreate only finds the views and sets the title alignment. onResume fills them,
 * so coming back to the activity shows whichever event item is current at that moment. Any view
 * that is not refilled keeps its earlier content.
 */
package ch.ntb.fenravia.explore.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.event_item.IEventItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

/**
 * A Activity which represents the Description of an IEventItem
 * 
 * 
 */
public class EventDescriptionActivity extends BaseActionBarActivity {

	/**
	 * Resource names resolved to view IDs through the resource provider; the description, date and
	 * location, and organizer views are InAppWebView instances.
	 */
	private final static String TITLE_ID = "eventTitle";
	private final static String DESCRIPTION_ID = "eventDescription";
	private final static String PICTURE_ID = "eventPicture";
	private final static String DATE_LOCATION_ID = "eventDateAndLocation";
	private final static String ORGANIZER_ID = "eventOrganizer";

	private TextView textViewTitle;
	private InAppWebView webViewDescription;
	private ImageView imageViewPoiPicture;
	private InAppWebView textViewDateAndLocation;
	private InAppWebView textViewOrganizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getResourceProvider().getLayoutRecourceId("event_description_activity");
		this.setContentView(layoutId);
		
		int textViewTitleID = getResourceProvider().getIdR(TITLE_ID);
		int textViewDateAndLocationID = getResourceProvider().getIdR(DATE_LOCATION_ID);
		int textViewOrganizerID = getResourceProvider().getIdR(ORGANIZER_ID);
		int webViewDescriptionID = getResourceProvider().getIdR(DESCRIPTION_ID);
		int imageViewPoiPictureID = getResourceProvider().getIdR(PICTURE_ID);

		textViewTitle = (TextView) findViewById(textViewTitleID);
		// Set Alignment
		String languageSpecificTextAlignment = AppContext.instance().getLanguageSpecificTextAlignment();
		// Comparing against the literal with equals sends a null alignment to the warning branch,
		// which falls back to left.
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

		textViewDateAndLocation = (InAppWebView) findViewById(textViewDateAndLocationID);
		textViewOrganizer = (InAppWebView) findViewById(textViewOrganizerID);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IEventItem	eventItem = AppContext.instance().getCurrentEventItem();
		if (eventItem == null) {
			// With no current event the views stay as they were and only a warning is logged.
			FenraviaLog.w("eventItem == null");
		} else {
			textViewTitle.setText(eventItem.getTitle());
			webViewDescription.setText(eventItem.getDescription());
			
			String bitmapPath = eventItem.getBitmapPath();
			// The picture is set only for a non-empty path whose scaled bitmap is not null;
			// otherwise the image view keeps its previous content.
			if ( (bitmapPath != null) && (!"".equals(bitmapPath))) {
				Bitmap bitmap = FenraviaBitmapManager.ScaleBitmapHeightToScreenWidth(bitmapPath, 
						AppContext.instance().getDisplaySize());
				if (bitmap != null) {
					imageViewPoiPicture.setImageBitmap(bitmap);
				}
			}
			
			IResourceProvider rp = AppContext.instance().getResourceProvider();
			// Date and city are joined directly, then each line break becomes an HTML break for
			// the web view. The regex tries \r\n first, so "a\r\nb" becomes "a<br />b" with one
			// break, not two.
			String dateAndLocation = eventItem.getFormatedDate(rp) + eventItem.getFormatedCity(rp);
			dateAndLocation = dateAndLocation.replaceAll("(\r\n|\n)", "<br />");
			textViewDateAndLocation.setText(dateAndLocation);
			
			String organizer = eventItem.getOrganizer();
			// A null or empty organizer sets its view to GONE, so it takes no space in the layout.
			if (organizer != null && !"".equals(organizer)) {
				textViewOrganizer.setVisibility(View.VISIBLE);
				textViewOrganizer.setText(organizer);
			} else {
				textViewOrganizer.setVisibility(View.GONE);
			}
		}
	}
}
