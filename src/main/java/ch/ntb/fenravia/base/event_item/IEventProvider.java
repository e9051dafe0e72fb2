package ch.ntb.fenravia.base.event_item;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

import java.util.ArrayList;

/**
 * 
 * This interface is a provider for the IEventItem
 * 
 */
public interface IEventProvider {

	/**
	 * Starts refreshing the items. The result is reported through the delegate.
	 */
	public void processProvider(IResourceProvider rp);
	/**
	 * Returns the current item list, which may be replaced by each processing run.
	 */
	public ArrayList<IEventItem> getEventItems();
	public IEventProviderDelegate getDelegate();
	public void setDelegate(IEventProviderDelegate delegate);
	
}
