/*
 * Contract for a component that can be switched on and off, processes or resets extra data for a
 * Model, and exposes important messages; the string constants name its events.
 */
package ch.ntb.fenravia.base.contracts;

import ch.ntb.fenravia.base.model.Model;

import java.util.ArrayList;

/**
 * An IDataApiProvider processes additional data for the model and reports its progress through events.
 */

public interface IDataApiProvider {  
    /**
     * Interface fields are implicitly public static final, so these are shared event-name
     * constants.
     */
    static final String dataApiProviderFailedEvent = "dataApiProviderFailedEvent";
    static final String dataApiProviderSucceededEvent = "dataApiProviderSucceededEvent";
    static final String dataApiProviderStartetEvent = "dataApiProviderStartetEvent";
    static final String dataApiProviderUpToDateEvent = "dataApiProviderUpToDateEvent";
    static final String messageApiProviderTextChangedEvent = "messageApiProviderTextChangedEvent";

	public boolean isEnabled();
	public void setEnabled(boolean enabled);
	public void processDataApi(Model model);
	public void resetDataApi(Model model);
	public ArrayList<IImportantMessage> getMessages();
}
