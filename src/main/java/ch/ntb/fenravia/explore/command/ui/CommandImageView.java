/*
 * ImageView version of the command views: it chooses the same image source and applies the same
 * visibility and enabled rules as the image button, through a CommandViewAdapter built with an
 * extra false argument. The image name comes from the adapter, or from the command when none is
 * configured, and is loaded from a file path if IOService reports it exists, or from the resource
 * provider otherwise. Attach and detach events go to the adapter when one exists.
 */
package ch.ntb.fenravia.explore.command.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.CommandViewAdapter;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * ImageView enhanced to execute commands on base of its actual state
 */

public class CommandImageView extends ImageView implements ICommandView {
    private CommandViewAdapter<CommandImageView> commandAdapter;
    private Drawable image = null;

    /**
     * Do a call to onAttachedToWindow and initiate oder things
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (commandAdapter != null) commandAdapter.doAttachedToWindow();
    }

    /**
     * Do a call to onDetachedFromWindow and initiate oder things
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (commandAdapter != null) commandAdapter.doDetachedFromWindow();
    }

    /**
     * Creates a new instance of ImageView without attributes
     */
    public CommandImageView(Context context) {
        // Unlike the button classes, this constructor calls super directly, so init runs only
        // once.
        super(context);
        if (isInEditMode()) return;
        init(null);
    }

    /**
     * Creates a new instance of ImageView
     */
    public CommandImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        init(attrs);
    }

    /**
     * Creates a new instance of ImageView
     */
    public CommandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        init(attrs);
    }

    /**
     * Protected, so a subclass can supply its own resource provider for image lookup.
     */
    protected IResourceProvider getResourceProvider() {
        return AppContext.instance().getResourceProvider();
    }

    private void init(AttributeSet attrs) {
        commandAdapter = new CommandViewAdapter<>(this, attrs, false);
        updateView();
    }

    private void updateView() {
        ICommand cmd = this.commandAdapter.getViewCommand();
        CommandArgs args = new CommandArgs(this, this.commandAdapter.getParameter());
        if (cmd == null || !cmd.isAvailableWithArgs(args)) {
            this.setVisibility(GONE);
        } else {
            // Precedence: a configured name from the adapter is used first, then the command's
            // image name, and the command's name only when command data is not ignored.
            String imageName = this.commandAdapter.getCommandImageName();
            if (!this.commandAdapter.ignoreCommandData()) {
                String commandImageName = cmd.getCommandImageNameWithArgs(args);
                if (imageName == null) {
                    imageName = commandImageName;
                }
            }
            // If command data is ignored and no name is configured, the current image is kept.
            if (!this.commandAdapter.ignoreCommandData() || imageName != null) {
                if (IOService.defaultIO().exists(imageName)) {
                    image = Drawable.createFromPath(imageName);
                } else {
                    image = getResourceProvider().getDrawableR(imageName, null);
                }
                // A null result keeps the drawable already shown.
                if (image != null) {
                    this.setImageDrawable(image);
                }
            }
            this.setVisibility(VISIBLE);
            if (!cmd.isEnabledWithArgs(args)) {
                this.setEnabled(false);
                // 50 out of 255 dims the view to about 20% opacity when the command is disabled.
                this.setOpacity(50);
            } else {
                this.setEnabled(true);
                this.setOpacity(255);
            }
        }
    }

    @Override
    public void onCommandChanged() {
        this.updateView();
    }

    @Override
    public ICommand getCommand() {
        return this.commandAdapter.getViewCommand();
    }

    @Override
    public void setCommand(ICommand cmd) {
        this.commandAdapter.setViewCommand(cmd);
        this.updateView();
    }

    @Override
    public void setOpacity(int value) {
        // Only the view, its children and the adapter's background view are dimmed here; the
        // drawable's own alpha is not changed.
        CommandViewAdapter.setOpacityOnViewAndAllChildren(this, value);
        CommandViewAdapter.setOpacityOnViewAndAllChildren(this.commandAdapter.getBackgroundView(), value);
    }
}
