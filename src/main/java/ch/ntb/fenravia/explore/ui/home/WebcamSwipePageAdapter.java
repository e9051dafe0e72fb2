/*
 * Supplies the pages of a swipe pager of webcam images. Each page is a DummyWebcamFragment whose
 * argument bundle carries the image path, caption, pager width and first/last flags taken from the
 * shared webcam list. The fragment inflates a layout looked up by name through the resource
 * provider, sets the caption and loads the image with Glide. When the list is null or empty, the
 * adapter reports twelve pages and passes only the page index, and the fragment resolves the image
 * URL from the embedded JSON by that index. getItemPosition returns POSITION_NONE so a data set
 * change recreates the pages instead of reusing them.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.webcam.IWebcamItem;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.FontTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A swipe PageAdapter showing webcam images
 */
public class WebcamSwipePageAdapter extends AbstractSwipePageAdapter {
	/**
	 * Copied into each new page's bundle as "measured_width"; it stays 0 until
	 * setPagerMeasuredWidth is called, so pages created earlier get 0.
	 */
	private int pagerMeasuredWidth = 0;
	/**
	 * The constructor keeps the caller's list reference, so items the owner adds or clears show up
	 * in the next getCount and getItem calls.
	 */
	private ArrayList<IWebcamItem> webcamItems;

	/**
	 * These names are resolved to layout and view ids at runtime through IResourceProvider rather
	 * than through compiled resource constants.
	 */
	private static final String WEBCAM_PAGER_VIEW_LAYOUT_NAME = "webcam_pager_view";
	private static final String IMAGE_VIEW_LAYOUT_NAME = "image";
	private static final String RIGHT_ARROW_VIEW_LAYOUT_NAME = "rightArrow";
	private static final String LEFT_ARROW_VIEW_LAYOUT_NAME = "leftArrow";
	private static final String CAPTION_VIEW_LAYOUT_NAME = "caption";

	/**
	 * Fallback feed with a "data" array of twelve entries, which matches the fallback count in
	 * getCount; getImageByName reads only each entry's "link" field.
	 */
	public static final String JSON = "{\n" +
			"        \"data\": [\n" +
			"        {\n" +
			"            \"caption\": \"TITLIS 3020 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/titlis.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"TITLIS CLIFF WALK 3041 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/cliffwalk3.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"TITLIS GLACIER 2900 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/funpark.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"SKIHÜTTE STAND 2450 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/skihuettestand.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"STATION STAND 2450 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/stationstand.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"STAND (STEINBERG) 2540  m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/steinberg.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"JOCHSTOCK 2546 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/jochstock.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"JOCHPASS 2207 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/berghausjochpass.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"JOCHPASS TRAIL 2200 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/biketrail.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"TRÜBSEE TERRASSE 1800 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/truebseeterrace.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"UNTERTRÜBSEE 1300 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/untertruebsee.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        },\n" +
			"        {\n" +
			"            \"caption\": \"ENGELBERG 1050 m ü.M\",\n" +
			"                \"link\": \"https://www.titlis.ch/webcam/zoom/terrace.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
			"                \"ext link\": \"https://www.titlis.ch/de/live/webcams/\",\n" +
			"                \"active\": true\n" +
			"        }\n" +
			"  ]\n" +
			"    }";

	public WebcamSwipePageAdapter(FragmentManager fm, ArrayList<IWebcamItem> webcamItems) {
		super(fm);
		this.webcamItems = webcamItems;
	}

	public void setPagerMeasuredWidth(int pagerMeasuredWidth) {
		this.pagerMeasuredWidth = pagerMeasuredWidth;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		FenraviaLog.d("WebcamSwipePageAdapter notifyDataSetChanged");
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		if (webcamItems != null && webcamItems.size() > 0) {
			args.putString("bitmap_path", webcamItems.get(position).getWebcamImagePath());
			args.putString("caption_path", webcamItems.get(position).getWebcamName());
			args.putInt("measured_width", pagerMeasuredWidth);
			boolean startItem = false;
			boolean endItem = false;
			// The else-if means a one-item list gets first=true and last=false. With three items,
			// position 0 is first, position 2 is last and position 1 is neither.
			if (position == 0) {
				startItem = true;
			} else if (position == webcamItems.size() - 1) {
				endItem = true;
			}
			// The flags travel as the strings "true" or "false" and are parsed back with
			// Boolean.valueOf in onCreateView.
			args.putString("first_item_path", "" + startItem);
			args.putString("last_item_path", "" + endItem);
			setAdapterId(args, this);
		} else {
			// No image path is set here, so the fragment reads a null path and looks up the URL by
			// this position instead.
			args.putInt("position", position);
		}
		DummyWebcamFragment fragment = new DummyWebcamFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Twelve is the number of entries in JSON, so every fallback index from 0 to 11 finds a
		// link.
		return webcamItems != null && webcamItems.size() > 0 ? webcamItems.size() : 12;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager drop and recreate its fragments on
		// notifyDataSetChanged, so refreshed list contents reach the bundles.
		return POSITION_NONE;
	}

	/**
	 * Multiplies by the system display density and truncates, for example 180 dp at density 2.625
	 * gives 472.5, which becomes 472 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * A dummy fragment representing a section of the app
	 */
	public static class DummyWebcamFragment extends FenraviaFragment {
		/**
		 * These keys must equal the string literals that getItem writes, because the adapter puts
		 * the literals rather than these constants.
		 */
		public static final String BITMAP_PATH = "bitmap_path";
		public static final String CAPTION_PATH  = "caption_path";
		public static final String MEASURED_WIDTH  = "measured_width";
		public static final String POS  = "position";
		public static final String FIRST_ITEM_PATH  = "first_item_path";
		public static final String LAST_ITEM_PATH  = "last_item_path";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			IResourceProvider resources = AppContext.instance().getResourceProvider();
			int layoutId = resources.getLayoutRecourceId(WEBCAM_PAGER_VIEW_LAYOUT_NAME);
			View rootView = inflater.inflate(layoutId, container, false);
			Bundle args = getArguments();
			// This is null in fallback mode. In list mode the position key is absent, so getInt
			// returns 0, but the non-null path makes pos irrelevant.
			String path = args.getString(BITMAP_PATH);
			int pos = args.getInt(POS);
			ImageView imageView = rootView.findViewById(resources.getIdR(IMAGE_VIEW_LAYOUT_NAME));
			FontTextView caption = rootView.findViewById(resources.getIdR(CAPTION_VIEW_LAYOUT_NAME));
			// This is null in fallback mode, because getItem writes no caption there.
			String captionText = args.getString(CAPTION_PATH);
			caption.setText(captionText);
			// The image URL comes from the "bitmap_path" argument when set; otherwise
			// getImageByName(pos) lets the page index pick the entry in JSON.
			Glide.with(this)
					.load(path != null ? path : getImageByName(pos))
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							// Rescales to the source width and a fixed 400 dp height without
							// keeping the aspect ratio and without filtering. For example, a
							// 1280x720 image at density 2.625 becomes 1280x1050.
							imageView.setImageBitmap(
									Bitmap.createScaledBitmap(resource, resource.getWidth(), dpToPx(400), false));
						}
					});
			// Boolean.valueOf(null) is false, so fallback pages read both flags as false.
			boolean first = Boolean.valueOf(args.getString(FIRST_ITEM_PATH));
			boolean last = Boolean.valueOf(args.getString(LAST_ITEM_PATH));
			ImageView leftArrow = rootView.findViewById(resources.getIdR(LEFT_ARROW_VIEW_LAYOUT_NAME));
			ImageView rightArrow = rootView.findViewById(resources.getIdR(RIGHT_ARROW_VIEW_LAYOUT_NAME));
			return rootView;
		}

		/**
		 * Parses the whole JSON on every call and walks the array until i equals index. A negative
		 * or out-of-range index, or a parse error (whose stack trace is printed), returns the
		 * empty string.
		 */
		public static String getImageByName(int index) {
			String test = "";
			try {
				JSONObject jsonObject = new JSONObject(JSON);
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				for ( int i = 0; i < jsonArray.length(); i++ ){
					JSONObject o = jsonArray.getJSONObject(i);
					if (i == index) {
						test = o.getString("link");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return test;
		}
	}
}
