/*
 * Interface for views bound to a command, receiving change and opacity callbacks.
 */
package ch.ntb.fenravia.explore.command;

public interface ICommandView {
    ICommand getCommand();
    void setCommand(ICommand command);
    void onCommandChanged();
    void setOpacity(int opacity);
}
