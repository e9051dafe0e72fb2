package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.weather.IWeatherStation;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Controller for the WeatherSwipePageAdapter. Handles the 'weather' swipe pager events.
 * 
 * 
 */
public class WeatherSwipePager extends AbstractSwipePager
{
	/** List containing the available information about all the weather stations near-by */
	protected ArrayList<IWeatherStation>	stations;

	/**
	 * Constructor
	 * 
	 * @param context
	 *          the context of the app
	 */
	public WeatherSwipePager(final Context context)
	{
		super(context);
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *          the context of the app
	 * @param attrs
	 *          the Attribute
	 */
	public WeatherSwipePager(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Sets up the adapter and updates the current weather station while the pages are scrolled.
	 */
	protected void init()
	{
		// The same list is handed to the adapter, so refreshWeather must change it in place, never
		// replace it.
		stations = new ArrayList<IWeatherStation>();
		Activity activity = AppContext.instance().getCurrentActivity();
		if (activity instanceof BaseFragmentActivity)
		{
			// Pass the fragment manager and a (initial) list of the close by weather stations:
			adapter = new WeatherSwipePageAdapter(((BaseFragmentActivity) activity).getSupportFragmentManager(), stations);
			setAdapter(adapter);
		} else
		{
			// Without this activity type no adapter is set, and refreshWeather will fail on a null
			// adapter, which the catch below swallows.
			FenraviaLog.w("Current activity is NOT extended from BaseFragmentActivity");
		}

		setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(final int state)
			{
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
			{
				// Runs on every scroll frame and uses the left page's position, so the current
				// station changes as soon as a page starts to show.
				if (position < stations.size())
				{
					IWeatherStation weatherStation = stations.get(position);
					AppContext.instance().setCurrentWeatherStation(weatherStation);
				}
			}

			@Override
			public void onPageSelected(final int position)
			{
			}
		});
	}

	/**
	 * Replaces the shown weather stations with the given ones and notifies the adapter.
	 * 
	 * @param stations
	 *          the updated list containing the updated weather station information
	 */
	public void refreshWeather(final ArrayList<IWeatherStation> stations)
	{
		FenraviaLog.d("refreshWeather: " + stations);

		if (stations != null)
		{
			try
			{
				// Clears and refills the shared list instead of assigning a new one, so the
				// adapter sees the new stations. A null argument leaves the old stations in place.
				this.stations.clear();
				for (IWeatherStation station : stations)
				{
					this.stations.add(station);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e)
			{
				FenraviaLog.e("notifyDataSetChanged error");
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Use the height of the tallest child as the pager's height
		int height = 0;
		try
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				// Children are measured with unlimited height so that each reports its natural
				// height.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if (h > height)
				{
					height = h;
				}
			}
			// The pager takes the tallest child's height exactly; with no children that height is
			// 0.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} catch (IllegalStateException e)
		{
			// The pager throws this exception when the list changes without notifyDataSetChanged;
			// the original height spec is used instead.
			FenraviaLog.w("The application's PagerAdapter changed the adapter's contents without calling PagerAdapter#notifyDataSetChanged!");
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
