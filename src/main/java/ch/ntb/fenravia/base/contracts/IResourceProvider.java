/*
 * Declares access by name or by id to Android resources (values, ids, strings, colours, drawables,
 * dimensions, menus, layouts, fonts and video Uris), reading raw resource files as text or as CSV
 * rows, and dp/px conversion. HoherWebcamProvider calls readRawTextFile("webcams") when it has no
 * JSON string and no JSON file.
 */
package ch.ntb.fenravia.base.contracts;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

public interface IResourceProvider {
	
	// Read ressources
	int getValueR(String resourceName);
	int getValueR(String resourceName, int defaultValue);
	
	int getIdentifier(String resourceName, String type);
	
	Typeface getFont(String font);
	Typeface getDefaultFont();

	int getRawFileId(String resourceName);

	String getStringR(String resourceName);
	String getStringR(String resourceName, boolean fromBetriebsortZone);
	String getStringR(String resourceName, String betriebsortsZone);
	String getStringR(String resourceName, String betriebsortsZone, boolean fromBetriebsortZone);
	/**
	 * Looks up the string by numeric resource id instead of by name.
	 */
	String getStringR(int resourceName);
	String getStringR(int resourceId, String betriebsortsZone);
	int getIdR(String resourceName);
	int getIdR(String resourceName, int defaultValue);
	int getColorR(String resourceName);
	int getColorR(String resourceName, int defaultColor);
	Drawable getDrawableR(String resourceName);
	Drawable getDrawableR(String resourceName, Drawable defaultDrawable);
	int getDimenR(String resourceName);
	int getDimenR(String resourceName, int defaultDimen);
	int getDimenR(String resourceName, String etraEntries, int defaultDimen);
	int getMenuRecourceId(String menuName);
	int getMenuRecourceId(String menuName, int defaultId);
	int getLayoutRecourceId(String layouName);
	int getLayoutRecourceId(String layouName, int defaultId);

	Uri getVideoUri(String clipName, Uri defaultUri);
	Uri getVideoUri(String clipName);

	// Read raw files
	String readRawTextFile(String resourceName);
	String readRawTextFile(String resourceName, String betriebsortsZone);
	/**
	 * Each CSV row comes back as one String array, and the file can be given by name or by raw
	 * resource id.
	 */
	List<String[]> readRawCsvFile(String resourceName);
	List<String[]> readRawCsvFile(int rawCsvResource);


	/**
	 * Each conversion has one overload that takes an explicit Resources and one that does not.
	 */
	int dpToPx(int dp, Resources resources);
	int dpToPx(int dp);
	int pxToDp(int px, Resources resources);
	int pxToDp(int px);


}
