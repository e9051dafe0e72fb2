/*
 * Contract for an app command: identity and display text, availability and enabled checks driven
 * by CommandArgs, execution, and a configured-off flag. Registered observers receive init and
 * changed callbacks.
 */
package ch.ntb.fenravia.explore.command;

public interface ICommand {

    String getId();
    String getDescription();
    String getCommandLabelWithArgs(CommandArgs args);
    String getCommandImageNameWithArgs(CommandArgs args);
    String getTooltip();

    boolean isAvailableWithArgs(CommandArgs args);
    boolean isEnabledWithArgs(CommandArgs args);
    boolean isConfiguredAsNotAvailable();
    boolean isContentProviderCommandOnly();
    boolean isTrackingEnabled();

    void setConfiguredAsNotAvailable(boolean configuredAsNotAvailable);
    void executeWithArgs(CommandArgs args) throws Exception;

    void addObserver(ICommandObserver observer);
    void removeObserver(ICommandObserver observer);


    public interface ICommandObserver {
        void init(ICommand command);
        void changed(ICommand command);
    }
}
