/*
 * ImageButton version of the command views: the CommandViewAdapter holds the command, and
 * updateView sets visibility, image, enabled state and opacity from it. The image name is taken
 * from the adapter's configured name, or from the command when none is configured. The name is
 * loaded as a file path when IOService reports the file exists, and as a resource through the
 * resource provider otherwise. A disabled button dims both its drawable and the view. setCommand
 * and onCommandChanged run updateView again.
 */
package ch.ntb.fenravia.explore.command.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.CommandViewAdapter;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * ImageButton enhanced to execute commands on base of its actual state
 */

public class CommandImageButton extends ImageButton implements ICommandView {
    // common logic
    private CommandViewAdapter<CommandImageButton> commandAdapter;
    /**
     * The last loaded drawable is kept so setOpacity can change its alpha directly.
     */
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
     * Implicitly calls {@link #CommandImageButton(Context context, AttributeSet attrs)}
     */
    public CommandImageButton(Context context) {
        // Passes to the two-argument constructor with null attributes, which already runs
        // init(null) unless the view is in edit mode.
        this(context, null);
        if (isInEditMode()) return;
        init(null);
    }

    /**
     * Creates a new instance of Button
     */
    public CommandImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        init(attrs);
    }

    /**
     * Creates a new instance of Button
     */
    public CommandImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        init(attrs);
    }

    /**
     * Protected, so a subclass can provide a different resource provider for image lookup.
     */
    protected IResourceProvider getResourceProvider() {
        return AppContext.instance().getResourceProvider();
    }

    private void init(AttributeSet attrs) {
        commandAdapter = new CommandViewAdapter<>(this, attrs);
        updateView();
    }

    private void updateView() {
        ICommand cmd = this.commandAdapter.getViewCommand();
        CommandArgs args = new CommandArgs(this, this.commandAdapter.getParameter());
        if (cmd == null || !cmd.isAvailableWithArgs(args)) {
            this.setVisibility(GONE);
        } else {
            // The adapter's configured image name wins. The command's name is used only when no
            // name is configured and command data is not ignored.
            String imageName = this.commandAdapter.getCommandImageName();
            if (!this.commandAdapter.ignoreCommandData()) {
                String commandImageName = cmd.getCommandImageNameWithArgs(args);
                if (imageName == null) {
                    imageName = commandImageName;
                }
            }
            // When command data is ignored and no name is configured, the current image stays
            // unchanged.
            if (!this.commandAdapter.ignoreCommandData() || imageName != null) {
                // A name is first checked as a file path and decoded from that path; if no such
                // file exists, it is looked up as a resource.
                if (IOService.defaultIO().exists(imageName)) {
                    image = Drawable.createFromPath(imageName);
                } else {
                    image = getResourceProvider().getDrawableR(imageName, null);
                }
                // If loading gives null, the previous drawable stays on screen, but the image
                // field is now null, so setOpacity no longer changes the drawable's alpha.
                if (image != null) {
                    this.setImageDrawable(image);
                }
            }
            this.setVisibility(VISIBLE);
            if (!cmd.isEnabledWithArgs(args)) {
                this.setEnabled(false);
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
    public void setOpacity(int value) {
        if (image != null) {
            // mutate() comes first so the alpha change does not affect other drawables that share
            // the same state.
            image.mutate();
            image.setAlpha(value);
        }
        CommandViewAdapter.setOpacityOnViewAndAllChildren(this, value);
        CommandViewAdapter.setOpacityOnViewAndAllChildren(this.commandAdapter.getBackgroundView(), value);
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

    public void addOnClickListener(View.OnClickListener l){
        this.commandAdapter.addListener(l);
    }

    public void removeOnClickListener(View.OnClickListener l){
        this.commandAdapter.removeListener(l);
    }

    public void addOnTouchListener(View.OnTouchListener l){
        this.commandAdapter.addListener(l);
    }

    public void removeOnTouchListener(View.OnTouchListener l){
        this.commandAdapter.removeListener(l);
    }
}
