/*
 * Makes a Button follow the state of an ICommand held by a CommandViewAdapter. The constructors
 * read padding and font attributes from the layout, create the adapter and then call updateView.
 * updateView hides the button when there is no command or it is not available; otherwise it shows
 * it, may take its label from the command, and enables it or dims it. onCommandChanged, setCommand
 * and setCommandWithOptions all run updateView again. Attach and detach events are passed on to
 * the adapter, and listeners are registered on the adapter instead of on the view. In edit mode
 * init is skipped, so the adapter stays null.
 */
package ch.ntb.fenravia.explore.command.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.CommandViewAdapter;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Button enhanced to execute commands on base of its actual state
 * it has an implementation to select the font by properties
 */
public class CommandButton extends Button implements ICommandView {
    /**
     * A value of -1 means the attribute was not given: updateView uses padding only when it is 0
     * or more, and uses relative padding only when start or end is 0 or more. The other sides
     * start at 0, so a side the XML does not set gets zero padding once custom padding is applied.
     */
    private int padding = -1;
    private int bottom = 0;
    private int end = -1;
    private int left = 0;
    private int right = 0;
    private int start = -1;
    private int top = 0;
    // common logic
    private CommandViewAdapter<CommandButton> commandAdapter;
    // padding
    private boolean useCustomPadding = false;

    /**
     * Do a call to onAttachedToWindow and initiate oder things
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check is needed because in edit mode the constructors return before init, so no
        // adapter exists.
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
     * Implicitly calls {@link #CommandButton(Context context, AttributeSet attrs)}
     */
    public CommandButton(Context context) {
        // Passes to the two-argument constructor with null attributes, which already runs
        // init(null) unless the view is in edit mode.
        this(context, null);
        if (isInEditMode()) return;
        init(null);
    }

    /**
     * Creates a new instance of Button
     */
    public CommandButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        init(attrs);
    }

    /**
     * Creates a new instance of Button
     */
    public CommandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        initPadding(attrs);
        commandAdapter = new CommandViewAdapter<>(this, attrs);
        initFont(attrs);
        updateView();
    }

    /**
     * Each attribute is read through its own one-element array, so index 0 always refers to that
     * attribute, and hasValue keeps the field's default when the XML leaves the attribute out.
     * start and end are read only on API 17 and above.
     */
    @SuppressLint("NewApi")
    private void initPadding(AttributeSet attrs) {
        this.useCustomPadding = false;
        if (attrs != null) {
            try {
                /** retrieves paddings */
                int[] attributes = new int[]{android.R.attr.paddingBottom};
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                if (typedArray.hasValue(0)) this.bottom = typedArray.getDimensionPixelOffset(0, 0);
                typedArray.recycle();

                attributes = new int[]{android.R.attr.paddingLeft};
                typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                if (typedArray.hasValue(0)) this.left = typedArray.getDimensionPixelOffset(0, 0);
                typedArray.recycle();

                attributes = new int[]{android.R.attr.paddingRight};
                typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                if (typedArray.hasValue(0)) this.right = typedArray.getDimensionPixelOffset(0, 0);
                typedArray.recycle();

                attributes = new int[]{android.R.attr.paddingTop};
                typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                if (typedArray.hasValue(0)) this.top = typedArray.getDimensionPixelOffset(0, 0);
                typedArray.recycle();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    attributes = new int[]{android.R.attr.paddingStart};
                    typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                    if (typedArray.hasValue(0)) this.start = typedArray.getDimensionPixelOffset(0, -1);
                    typedArray.recycle();

                    attributes = new int[]{android.R.attr.paddingEnd};
                    typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                    if (typedArray.hasValue(0)) this.end = typedArray.getDimensionPixelOffset(0, -1);
                    typedArray.recycle();
                }

                attributes = new int[]{android.R.attr.padding};
                typedArray = getContext().obtainStyledAttributes(attrs, attributes);
                // Example: padding="8dp" at a density of 2 gives 16 px here, and updateView then
                // copies 16 into all six sides.
                if (typedArray.hasValue(0)) this.padding = typedArray.getDimensionPixelOffset(0, -1);
                typedArray.recycle();

                // This flag is set only after every read succeeds. If any read throws, the flag
                // stays false and the button keeps the padding it got from its style. When
                // attributes exist but none of them is a padding attribute, updateView still runs
                // and calls setPadding(0, 0, 0, 0).
                this.useCustomPadding = true;
            } catch (Throwable e) {
                FenraviaLog.e(e, "");
            }
        }
    }

    private void initFont(AttributeSet attrs) {
        // The default font is the fallback. If a font name is given in the XML but getFont returns
        // null, font becomes null and setTypeface is skipped, so the button keeps its theme
        // typeface instead of the default font.
        Typeface font = AppContext.instance().getResourceProvider().getDefaultFont();
        String fontName = getFontNameFromAttrs(attrs);
        if (fontName != null) {
            font = AppContext.instance().getResourceProvider().getFont(fontName);
        }
        if (font != null) this.setTypeface(font);
    }

    /**
     * Goes only through the attributes the XML actually sets, and reads the font name only if
     * commandButtonTextFont is among them. It returns null when attrs is null or that attribute is
     * absent. Recycling in finally returns the TypedArray even if a read fails.
     */
    @Nullable
    private String getFontNameFromAttrs(AttributeSet attrs) {
        String fontName = null;
        if (attrs != null) {
            TypedArray a = getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.CommandButton);
            try {
                final int indexCount = a.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    int attr = a.getIndex(i);
                    if (attr == R.styleable.CommandButton_commandButtonTextFont) {
                        fontName = a.getString(R.styleable.CommandButton_commandButtonTextFont);
                    }
                }

            } finally {
                a.recycle();
            }
        }
        return fontName;
    }

    @SuppressLint("NewApi")
    private void updateView() {
        ICommand command = this.commandAdapter.getViewCommand();
        CommandArgs args = new CommandArgs(this, this.commandAdapter.getParameter());
        if (command == null || !command.isAvailableWithArgs(args)) {
            this.setVisibility(GONE);
        } else {
            // A null or empty label leaves the current text as it is.
            if (!this.commandAdapter.ignoreCommandData()) {
                String text = this.commandAdapter.getViewCommand().getCommandLabelWithArgs(args);
                if (text != null && !text.equals("")) {
                    this.setText(text);
                    // Removes any text transformation, such as a theme's all-caps, so the label
                    // shows exactly as the command returns it.
                    this.setTransformationMethod(null);
                }
            }
            this.setVisibility(VISIBLE);
            if (!command.isEnabledWithArgs(args)) {
                this.setEnabled(false);
                // 50 out of 255 makes a disabled button about 20% opaque; 255 makes it fully
                // opaque.
                this.setOpacity(50);
            } else {
                this.setEnabled(true);
                this.setOpacity(255);
            }
        }
        if (this.useCustomPadding) {
            // A uniform padding overrides every side. Example: padding 16 sets start and end to 16
            // as well, so the relative branch below is taken on API 17 and above.
            if (this.padding >= 0) {
                this.left = this.padding;
                this.right = this.padding;
                this.bottom = this.padding;
                this.end = this.padding;
                this.top = this.padding;
                this.start = this.padding;
            }
            // Relative padding is used only when start or end was given and the API supports it;
            // otherwise the left and right values apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (this.start >= 0 || this.end >= 0)) {
                this.setPaddingRelative(this.start, this.top, this.end, this.bottom);
            } else {
                this.setPadding(this.left, this.top, this.right, this.bottom);
            }
        }
    }

    @Override
    public void onCommandChanged() {
        this.updateView();
    }

    @Override
    public void setOpacity(int value) {
        CommandViewAdapter.setOpacityOnViewAndAllChildren(this, value);
        // Dims the view with its children and also the adapter's separate background view, so both
        // show the same enabled or disabled state.
        CommandViewAdapter.setOpacityOnViewAndAllChildren(this.commandAdapter.getBackgroundView(), value);
    }

    @Override
    public ICommand getCommand() {
        return this.commandAdapter.getViewCommand();
    }

    /**
     * method to set the command from kotlin or java code
     */
    public void setCommandWithOptions(ICommand cmd, String parameter, boolean ignoreCommandData) {
        // All three adapter settings are made before one updateView, so the view is refreshed once
        // with a consistent command, parameter and flag.
        this.commandAdapter.setViewCommand(cmd);
        this.commandAdapter.setParameter(parameter);
        this.commandAdapter.setIgnoreCommandData(ignoreCommandData);
        this.updateView();
    }

    @Override
    public void setCommand(ICommand cmd) {
        // Unlike setCommandWithOptions, this keeps the adapter's current parameter and ignore
        // flag.
        this.commandAdapter.setViewCommand(cmd);
        this.updateView();
    }

    /**
     * Listeners are kept by the adapter, not set on the view with setOnClickListener.
     */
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
