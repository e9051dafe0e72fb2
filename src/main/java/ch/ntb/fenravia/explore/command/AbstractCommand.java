/*
 * Base ICommand with defaults: enabled, tracked, with no label, image, tooltip or description, and
 * available unless configured otherwise. The constructor copies the not-available flag from the
 * command registered under the same id in CommandService. Observers sit in a lazily created list
 * and hear about changes through fireChanged. Executing the command posts a notification named
 * after its id.
 */
package ch.ntb.fenravia.explore.command;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.ArrayList;

public abstract class AbstractCommand implements ICommand {

	private boolean isConfiguredAsNotAvailable = false;
	private ArrayList<ICommandObserver> observers = null;

	/**
	 * getId runs before the subclass constructor body, so it must not depend on subclass fields.
	 * When no command is registered under the id, or the registered one is this instance, the flag
	 * stays false.
	 */
	protected AbstractCommand() {
		ICommand cmd = CommandService.defaultService().getCommand(this.getId());
		if(cmd == null || cmd == this) return; // Commands, welche nicht konfiguriert werden müssen.
		this.isConfiguredAsNotAvailable = cmd.isConfiguredAsNotAvailable();
	}
	
	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}
	
	protected IFenraviaConfiguration getFenraviaConfiguration() {
		return AppContext.instance().getFenraviaConfiguration();
	}
	
	@Override
	public boolean isConfiguredAsNotAvailable() {
		return this.isConfiguredAsNotAvailable;
	}
	
	@Override
	public void setConfiguredAsNotAvailable(boolean value) {
		this.isConfiguredAsNotAvailable = value;
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		// Ignores args and depends only on the configured flag.
		return !this.isConfiguredAsNotAvailable;
	}
	
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}
	
	@Override
	public boolean isTrackingEnabled() {
		return true;
	}
	
	@Override
	public boolean isContentProviderCommandOnly() {
		return false;
	}
		
	@Override
	public String getCommandImageNameWithArgs(CommandArgs args) {
		return null;
	}
	
	@Override
	public String getCommandLabelWithArgs(CommandArgs args) {
		return null;
	}
	
	@Override
	public String getTooltip() {
		return null;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public String toString() {
		return "AbstractCommand: " + this.getId();
	}

	/**
	 * Duplicates are not added, but init is called on every call, even for an observer already
	 * registered.
	 */
	@Override
	public void addObserver(ICommandObserver observer) {
		if(this.observers == null) {
			this.observers = new ArrayList<ICommandObserver>();
		}
		if(!this.observers.contains(observer)) {
			this.observers.add(observer);
		}
		observer.init(this);
	}
	
	@Override
	public void removeObserver(ICommandObserver observer) {
		if(this.observers != null && this.observers.contains(observer)) {
			this.observers.remove(observer);
		}
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		// Observers of the notification match on the command id as the notification name; no user
		// info is passed.
		NotificationCenter.defaultCenter().postNotification(this, this.getId(), null);		
	}
	
	/**
	 * Notifies observers in the order they were added; does nothing before the first addObserver.
	 */
	protected void fireChanged() {
		if(observers != null) {
			for(ICommandObserver observer : this.observers) {
				observer.changed(this);
			}
		}
	}
}
