/*
 * Callbacks that a provider invokes to report, with a success flag, finished config reading,
 * downloads and per-day image downloads.
 */
package ch.ntb.fenravia.base.weather;

public interface IWeatherProviderDelegate {

    void weatherProviderDone(IWeatherProvider weather, boolean downloadedSuccessfully);

    void weatherProviderDidFinishReadingConfig(IWeatherProvider weatherProvider, boolean successfully);

    void weatherProviderDidFinishDownloadingImage(IWeatherProvider weatherProvider, IWeatherDay day, boolean successful);

}
