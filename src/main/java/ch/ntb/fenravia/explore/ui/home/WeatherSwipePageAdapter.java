/*
 * Builds one pager page for each weather station. getItem flattens a station into a Bundle of
 * strings: the name, a set of values for each forecast day keyed by a prefix plus that day's
 * days-to-date number, and flags marking the first and last page. The nested fragment reads those
 * same keys back in onCreateView, but only for day numbers 0 to 3, and fills views whose ids are
 * the layout names plus the same number. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged rebuilds all pages from the current station list.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.weather.IWeatherDay;
import ch.ntb.fenravia.base.weather.IWeatherStation;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.FontTextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Pager adapter providing one weather page per station for the WeatherSwipePager.
 * 
 */
public class WeatherSwipePageAdapter extends AbstractSwipePageAdapter
{
	// Weather pager view layout definitions
	protected static final String	WEATHER_PAGER_DEFAULT_VIEW_LAYOUT_NAME	= "weather_pager_view";
	/**
	 * These names are resolved to view ids through the resource provider, and the day prefixes get
	 * a number from DAY_NUMBERS appended, so "temp_" plus 2 looks up "temp_2".
	 */
	protected static final String	STATION_VIEW_LAYOUT_NAME							= "stationName";
	protected static final String	DAY_VIEW_LAYOUT_NAME									= "day_";
	protected static final String	IMAGE_VIEW_LAYOUT_NAME								= "image_";
	protected static final String	TEMP_VIEW_LAYOUT_NAME									= "temp_";
	protected static final String	RAIN_VIEW_LAYOUT_NAME									= "rain_";
	protected static final String	WIND_VIEW_LAYOUT_NAME									= "wind_";
	protected static final String	LEFT_ARROW_VIEW_LAYOUT_NAME						= "leftArrow";
	protected static final String	RIGHT_ARROW_VIEW_LAYOUT_NAME					= "rightArrow";

	/** The weather stations shown, one per page */
	protected ArrayList<IWeatherStation>	stations	= new ArrayList<IWeatherStation>();

	/**
	 * Constructor
	 * 
	 * @param fm
	 *          a handle to the fragment manager
	 * @param stations
	 *          a list containing all the currently available weather station data
	 */
	public WeatherSwipePageAdapter(final FragmentManager fm, final ArrayList<IWeatherStation> stations)
	{
		super(fm);
		// The reference is kept, not copied, so a caller that edits its own list and then calls
		// notifyDataSetChanged changes both the page count and the page contents.
		this.stations = stations;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		FenraviaLog.d("WeatherSwipePageAdapter notifyDataSetChanged");
	}

	@Override
	public Fragment getItem(final int position)
	{
		// Position must lie in 0 to size-1, otherwise stations.get throws
		// IndexOutOfBoundsException.
		FenraviaLog.d("Weather get Item " + stations.get(position).getName());
		// Copy the station's values into the arguments passed to the fragment
		Bundle args = new Bundle();
		args.putString(DummyWeatherFragment.STATION_NAME_PATH, stations.get(position).getName());
		for (IWeatherDay item : stations.get(position).getWeatherDays())
		{
			// Each key is the prefix plus getDaysToDate, so a day with value 1 yields
			// "bitmap_path_day_1". Two days with the same value overwrite each other, and days
			// outside DAY_NUMBERS are stored but never read.
			args.putString(DummyWeatherFragment.BITMAP_PATH_DAY + item.getDaysToDate(), item.getPicturePath());
			FenraviaLog.d(item.getDaysToDate() + ":" + item.getPicturePath());
			// Numbers are turned into strings by concatenation, and the fragment appends the units
			// when it displays them.
			args.putString(DummyWeatherFragment.TEMP_PATH_DAY + item.getDaysToDate(), "" + item.getTemperature());
			args.putString(DummyWeatherFragment.WIND_DIR_PATH_DAY + item.getDaysToDate(), item.getWindDirection());
			args.putString(DummyWeatherFragment.WIND_SPEED_PATH_DAY + item.getDaysToDate(), "" + item.getWindSpeed());
			args.putString(DummyWeatherFragment.PRECIPITATION_DIR_PATH_DAY + item.getDaysToDate(), "" + item.getPrecipitation());
			args.putString(DummyWeatherFragment.PRECIPITATION_PROBABILITY_DIR_PATH_DAY + item.getDaysToDate(), "" + item.getPrecipitationProbability());
			// display in fragment the name of the day
			String day = DateFormat.format("EEEE", new Date(item.getDate().getTimeInMillis())).toString();
			// The "EEEE" pattern produces the full weekday name in the device's locale, for
			// example "Monday".
			args.putString(DummyWeatherFragment.DAY_DIR_PATH_DAY + item.getDaysToDate(), day);
		}
		boolean firstItem = false;
		boolean lastItem = false;
		if (position == 0)
		{
			firstItem = true;
		}
		// With a single station both flags end up true, so both arrows are hidden.
		if (position == stations.size() - 1)
		{
			lastItem = true;
		}
		setAdapterId(args, this);
		// The flags travel as the strings "true" or "false" and are parsed back with
		// Boolean.valueOf.
		args.putString(DummyWeatherFragment.FIRST_ITEM_PATH, "" + firstItem);
		args.putString(DummyWeatherFragment.LAST_ITEM_PATH, "" + lastItem);

		DummyWeatherFragment fragment = new DummyWeatherFragment();
		fragment.setArguments(args);
		FenraviaLog.d("WeatherSwipePageAdapter getItem fragment!");
		return fragment;
	}

	@Override
	public int getCount()
	{
		// An empty station list gives zero pages, so getItem is not called.
		return stations.size();
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(final Object object)
	{
		// Causes the page to be recreated when notifyDataSetChanged is called
		return POSITION_NONE;
	}

	/**
	 * A subclass of Fragment representing a weather station.
	 * 
	 * 
	 */
	public static class DummyWeatherFragment extends FenraviaFragment
	{
		public static final String			STATION_NAME_PATH									= "station_name_path";
		public static final String			BITMAP_PATH_DAY										= "bitmap_path_day_";
		public static final String			TEMP_PATH_DAY											= "temp_path_day_";
		public static final String			WIND_DIR_PATH_DAY									= "wind_dir_path_day_";
		public static final String			WIND_SPEED_PATH_DAY								= "wind_speed_path_day_";
		public static final String			PRECIPITATION_DIR_PATH_DAY				= "precipitation_day_";
		public static final String			PRECIPITATION_PROBABILITY_DIR_PATH_DAY		= "precipitation_propability_day_";
		public static final String			DAY_DIR_PATH_DAY									= "day_day_";
		public static final String			FIRST_ITEM_PATH										= "first_item_path";
		public static final String			LAST_ITEM_PATH										= "last_item_path";

		/**
		 * Only these four day numbers are shown, one panel each, so the layout is expected to hold
		 * ids with suffixes 0 to 3.
		 */
		public static final int[]	DAY_NUMBERS										= { 0, 1,
				2, 3										};

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
		{
			IResourceProvider resourceProvider = AppContext.instance().getResourceProvider();
			// attachToRoot is false because the pager attaches the returned view itself.
			View rootView = inflater.inflate(resourceProvider.getLayoutRecourceId(WEATHER_PAGER_DEFAULT_VIEW_LAYOUT_NAME), container, false);
			Bundle args = getArguments();
			
			//fill station name
			FontTextView stationNameView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(STATION_VIEW_LAYOUT_NAME));
			// A field is filled only when its key exists and its view is found, so a station with
			// fewer days or a layout without a panel leaves those views at their layout defaults.
			if (args.containsKey(STATION_NAME_PATH) && stationNameView != null)
			{
				String stationName = args.getString(STATION_NAME_PATH);
				stationNameView.setText(stationName);
			}
			
			//fill weather panels
			for (int i = 0; i < DAY_NUMBERS.length; i++) {
				//set images
				ImageView view = (ImageView) rootView.findViewById(resourceProvider.getIdR(IMAGE_VIEW_LAYOUT_NAME + DAY_NUMBERS[i]));
				if (args.containsKey(BITMAP_PATH_DAY + DAY_NUMBERS[i]) && view != null)
				{
					String bitmapPath = args.getString(BITMAP_PATH_DAY + DAY_NUMBERS[i]);
					// Show new image
					Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
					// If the file can't be decoded, BitmapFactory.decodeFile returns null and that
					// null is handed to the view.
					view.setImageBitmap(bitmap);
				}
				//set temperatures
				FontTextView tempView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(TEMP_VIEW_LAYOUT_NAME + DAY_NUMBERS[i]));
				if (args.containsKey(TEMP_PATH_DAY + DAY_NUMBERS[i]) && tempView != null)
				{
					String temp = args.getString(TEMP_PATH_DAY + DAY_NUMBERS[i]);
					// A stored temperature of "21.5" is shown as "21.5°".
					tempView.setText(temp+"°");
				}
				//set precipitations
				FontTextView rainView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(RAIN_VIEW_LAYOUT_NAME + DAY_NUMBERS[i]));
				// Both precipitation keys are required, and amounts of "3.0" and "40" are shown as
				// "3.0mm / 40%".
				if (args.containsKey(PRECIPITATION_DIR_PATH_DAY + DAY_NUMBERS[i]) && args.containsKey(PRECIPITATION_PROBABILITY_DIR_PATH_DAY + DAY_NUMBERS[i]) && rainView != null)
				{
					String precipitation = args.getString(PRECIPITATION_DIR_PATH_DAY + DAY_NUMBERS[i]);
					String precipitationProbability = args.getString(PRECIPITATION_PROBABILITY_DIR_PATH_DAY + DAY_NUMBERS[i]);
					rainView.setText(precipitation+"mm / "+precipitationProbability+"%");
				}
				//set wind speeds
				FontTextView windSpeedView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(WIND_VIEW_LAYOUT_NAME + DAY_NUMBERS[i]));
				if (args.containsKey(WIND_SPEED_PATH_DAY + DAY_NUMBERS[i]) && windSpeedView != null)
				{
					String windSpeed = args.getString(WIND_SPEED_PATH_DAY + DAY_NUMBERS[i]);
					// A stored speed of "15" is shown as "15km/h".
					windSpeedView.setText(windSpeed+"km/h");
				}
				//set day name
				FontTextView dayView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(DAY_VIEW_LAYOUT_NAME + DAY_NUMBERS[i]));
				if (args.containsKey(DAY_DIR_PATH_DAY + DAY_NUMBERS[i]) && dayView != null)
				{
					String day = args.getString(DAY_DIR_PATH_DAY + DAY_NUMBERS[i]);
					dayView.setText(day);
				}
			} 

			// Boolean.valueOf(null) returns false, so a missing flag leaves its arrow visible and
			// clickable.
			boolean firstItem = Boolean.valueOf(args.getString(FIRST_ITEM_PATH));
			boolean lastItem = Boolean.valueOf(args.getString(LAST_ITEM_PATH));
			ImageView leftArrow = (ImageView) rootView.findViewById(resourceProvider.getIdR(LEFT_ARROW_VIEW_LAYOUT_NAME));
			ImageView rightArrow = (ImageView) rootView.findViewById(resourceProvider.getIdR(RIGHT_ARROW_VIEW_LAYOUT_NAME));
			if (leftArrow != null)
			{
				if (firstItem)
				{
					// INVISIBLE hides the arrow but keeps its space, so the layout does not shift
					// between the first page and the others.
					leftArrow.setVisibility(View.INVISIBLE);
				} else
				{
					leftArrow.setVisibility(View.VISIBLE);
					leftArrow.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							// Posts a step of -1 under "SetCurrentItemEvent" with this fragment as
							// the sender. This fragment does not move the pager itself.
							NotificationCenter.defaultCenter().postNotification(DummyWeatherFragment.this, "SetCurrentItemEvent", -1);
						}
					});
				}
			}
			if (rightArrow != null)
			{
				if (lastItem)
				{
					rightArrow.setVisibility(View.INVISIBLE);
				} else
				{
					rightArrow.setVisibility(View.VISIBLE);
					rightArrow.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							// Same event as the left arrow, with a step of +1.
							NotificationCenter.defaultCenter().postNotification(DummyWeatherFragment.this, "SetCurrentItemEvent", 1);
						}
					});
				}
			}

			return rootView;
		}
	}

}
