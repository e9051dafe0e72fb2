/*
 * A provider is started with a resource provider, reports progress, exposes its stations and
 * notifies a delegate when work finishes.
 */
package ch.ntb.fenravia.base.weather;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

import java.util.ArrayList;

public interface IWeatherProvider {

    void processWeatherProvider(final IResourceProvider settings);

    void restorePreviousState();

    boolean isProcessing();

    ArrayList<IWeatherStation> getWeatherStations();

    IWeatherProviderDelegate getDelegate();

    void setDelegate(IWeatherProviderDelegate delegate);

}
