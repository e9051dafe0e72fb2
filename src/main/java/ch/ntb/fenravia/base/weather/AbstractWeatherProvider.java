/*
 * Holds the station list and delegate that weather providers share. Subclasses still have to
 * supply processing, state restoration and the isProcessing check from IWeatherProvider.
 */
package ch.ntb.fenravia.base.weather;

import java.util.ArrayList;

public abstract class AbstractWeatherProvider implements IWeatherProvider {

    /**
     * No initializer here, so getWeatherStations returns null until a subclass assigns this field.
     */
    protected ArrayList<IWeatherStation> weatherStations;
    protected IWeatherProviderDelegate delegate;

    public ArrayList<IWeatherStation>getWeatherStations() {
        return weatherStations;
    }

    public IWeatherProviderDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(final IWeatherProviderDelegate delegate) {
        this.delegate = delegate;
    }
}
