/*
 * Holds the event item list and the delegate shared by event providers; getEventItems hands out
 * the list itself, so callers see later changes to it.
 */
package ch.ntb.fenravia.base.event_item;

import java.util.ArrayList;

public abstract class AbstractEventsProvider implements IEventProvider {

	protected ArrayList<IEventItem> eventItems = new ArrayList<IEventItem>();
	protected IEventProviderDelegate delegate;

	@Override
	public ArrayList<IEventItem> getEventItems() {
		return eventItems;
	}

	@Override
	public IEventProviderDelegate getDelegate() {
		return delegate;
	}

	@Override
	public void setDelegate(IEventProviderDelegate delegate) {
		this.delegate = delegate;
	}

}
