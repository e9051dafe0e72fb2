/*
 * Connects a weather provider to the home screen's swipe pager: the constructor makes itself the
 * provider's delegate and asks it to restore its earlier state, and the callbacks for a finished
 * config read or a finished run push the provider's weather stations into the pager. The pager
 * update is posted through runOnUiThread of the current activity, and when there is no current
 * activity the update is skipped and only a warning is logged.
 */
package ch.ntb.fenravia.explore.context;

import android.app.Activity;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.weather.IWeatherDay;
import ch.ntb.fenravia.base.weather.IWeatherProvider;
import ch.ntb.fenravia.base.weather.IWeatherProviderDelegate;
import ch.ntb.fenravia.explore.ui.home.WeatherSwipePager;

public class WeatherPageViewProvider implements IWeatherProviderDelegate {


	private IWeatherProvider weatherProvider;
	private WeatherSwipePager weatherSwipePager;
	
	public WeatherPageViewProvider(WeatherSwipePager weatherSwipePager,IWeatherProvider weatherProvider) {
		super();
		this.weatherSwipePager = weatherSwipePager;
		this.weatherProvider = weatherProvider;
		// The delegate is set before restorePreviousState so any callback raised by the restore
		// already reaches this object.
		this.weatherProvider.setDelegate(this);
		this.weatherProvider.restorePreviousState();
	}
	
	private void refreshWeather() {
		Activity currentActivity = AppContext.instance().getCurrentActivity();
		if (currentActivity != null) {
			
			 Runnable r = new Runnable() {

				@Override
				public void run() {
						weatherSwipePager.refreshWeather(weatherProvider.getWeatherStations());
					}
			};
			currentActivity.runOnUiThread(r);
		} else {
			FenraviaLog.w("currentActivity==null");
		}
	}


	public WeatherSwipePager getWeatherSwipePager() {
		return weatherSwipePager;
	}

	@Override
	public void weatherProviderDidFinishReadingConfig(IWeatherProvider provider,boolean error) {
		refreshWeather();
		if (error) {
			FenraviaLog.w("weatherProviderDidFinishReadingConfig ERROR");
		}
		
	}

	@Override
	public void weatherProviderDidFinishDownloadingImage(IWeatherProvider provider,IWeatherDay webcam, boolean error) {
		// A finished image download only logs on error and does not refresh the pager.
		if (error) {
			FenraviaLog.w("weatherProviderDidFinishDownloadingImage ERROR");
		}
		
	}

	@Override
	public void weatherProviderDone(IWeatherProvider provider,boolean error) {
		refreshWeather();
		if (error) {
			FenraviaLog.w("weatherProviderDidFinishDownloadingImage ERROR");
		}
		
	}

}
