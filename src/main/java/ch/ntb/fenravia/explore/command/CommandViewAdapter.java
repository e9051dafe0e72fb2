/*
 * Adds command behaviour to a view that also implements ICommandView. Layout attributes choose the
 * command, looked up by id in the command service, along with a parameter, highlighting and an
 * optional background view tag. Attaching to a window resolves the background view and registers
 * the adapter as an observer of the command. On init or change, when the command is available for
 * this view and parameter, click and touch listeners go onto the view and its background view. A
 * click runs the command unless it is content-provider-only and then forwards to extra listeners,
 * while touches dim the view during a press; detaching drops the background view and stops
 * observing.
 */
package ch.ntb.fenravia.explore.command;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.service.CommandService;

import java.util.ArrayList;

/**
 * T must be both a View and an ICommandView, so one object provides the Android side (context,
 * parent, listeners) and the command callbacks such as onCommandChanged and setOpacity.
 */
public class CommandViewAdapter<T extends View & ICommandView> implements ICommand.ICommandObserver, View.OnClickListener, View.OnTouchListener {

    /**
     * Opacity levels on the 0 to 255 alpha scale; onTouch switches to PRESSED_ALPHA on press and
     * back to NORMAL_ALPHA on release or cancel.
     */
    public final static int NORMAL_ALPHA = 255;
    public final static int DISABLED_ALPHA = 50;
    public final static int PRESSED_ALPHA = 130;
    private boolean ignoreCommandData = false;
    /**
     * Defaults to true, but the constructor argument and then the highlightingEnabled layout
     * attribute overwrite it in that order.
     */
    private boolean isHighlightingEnabled = true;
    /**
     * Copied into every CommandArgs this adapter builds; commands use it to choose their data
     * source, for example CALL_POI.
     */
    private String parameter = null;
    private String commandImageName = null;

    private T adaptedView;
    private ICommand viewCommand;
    /**
     * Tag that doAttachedToWindow matches against the parent or its descendants to find
     * backgroundView.
     */
    private String backgroundViewTag;
    private View backgroundView;
    /**
     * Extra listeners run after the adapter's own handling; addListener keeps each one at most
     * once.
     */
    private ArrayList<View.OnClickListener> onClickListeners;
    private ArrayList<View.OnTouchListener> onTouchListeners;

    /**
     * Same as the three-argument constructor with highlighting switched on.
     */
    public CommandViewAdapter(T adaptedView, AttributeSet attrs) {
        this(adaptedView, attrs, true);
    }

    public CommandViewAdapter(T adaptedView, AttributeSet attrs, boolean isHighlightingEnabled) {
        this.adaptedView = adaptedView;
        this.isHighlightingEnabled = isHighlightingEnabled;
        backgroundView = null;
        backgroundViewTag = null;
        onClickListeners = new ArrayList<>();
        onTouchListeners = new ArrayList<>();

        // Attributes are read last, so values from the layout replace the constructor's
        // highlighting flag.
        initViewWithAttributes(attrs);
    }


    //region Initialization

    private void initViewWithAttributes(AttributeSet attrs) {
        // With no attribute set at all, the view's default background is removed.
        if (attrs == null) {
            adaptedView.setBackgroundResource(0);
        } else {
            // Only attributes actually present in the layout are reported by getIndexCount and
            // getIndex, so absent ones keep their field defaults.
            TypedArray typedArray = getAdaptedView().getContext().obtainStyledAttributes(attrs, R.styleable.CommandView);

            try {
                final int N = typedArray.getIndexCount();
                for (int i = 0; i < N; ++i) {
                    int attr = typedArray.getIndex(i);

                    if (attr == R.styleable.CommandView_commandID) {
                        // An unregistered id is logged, and setViewCommand(null) still runs,
                        // leaving the view without a command.
                        ICommand cmd = CommandService.defaultService().getCommand(typedArray.getString(attr));
                        if (cmd == null)
                            FenraviaLog.e("%s %s", typedArray.getString(attr), "not registered");
                        setViewCommand(cmd);
                    } else if (attr == R.styleable.CommandView_backgroundViewTag) {
                        backgroundViewTag = typedArray.getString(attr);
                    } else if (attr == R.styleable.CommandView_ignoreCommandData) {
                        ignoreCommandData = typedArray.getBoolean(attr, false);
                    } else if (attr == R.styleable.CommandView_highlightingEnabled) {
                        isHighlightingEnabled = typedArray.getBoolean(attr, true);
                    } else if (attr == R.styleable.CommandView_parameter) {
                        parameter = typedArray.getString(attr);
                    } else if (attr == R.styleable.CommandView_commandImageName) {
                        commandImageName = typedArray.getString(attr);
                    }
                }
            } finally {
                // Recycling in finally returns the array even if a lookup throws; the recycled
                // array must not be reused, which is why the background check obtains a new one.
                typedArray.recycle();
            }

            // clear the background unless one is given in the layout
            int[] attrsArray = new int[]{
                    android.R.attr.background
            };
            // A second query for android:background alone; an index count of zero means the layout
            // gave no background, so the default one is removed.
            typedArray = adaptedView.getContext().obtainStyledAttributes(attrs, attrsArray);
            try {
                if (typedArray.getIndexCount() <= 0) {
                    adaptedView.setBackgroundResource(0);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    //endregion Initialization

    //region Lifecycle

    public void doAttachedToWindow() {
        // Needs a parent. The parent is used if its own tag matches; otherwise its subtree is
        // searched with findViewWithTag, which may find nothing and leave backgroundView null.
        if (backgroundViewTag != null && adaptedView.getParent() != null) {
            // if the parent view has the tag, we use the parent view as our background view
            if (adaptedView.getParent() instanceof View) {
                View parentView = (View) this.adaptedView.getParent();
                if (this.backgroundViewTag.equals(parentView.getTag())) {
                    this.backgroundView = parentView;
                }
            }
            if (this.backgroundView == null && this.adaptedView.getParent() instanceof ViewGroup) {
                this.backgroundView = ((ViewGroup) this.adaptedView.getParent()).findViewWithTag(this.backgroundViewTag);
            }
        }
        // The background view is resolved before observing starts, so addListeners, called from
        // the observer callbacks, can wire it as well.
        startObservingCommand();
    }

    public void doDetachedFromWindow() {
        // Without a background view, later addListeners calls only wire the adapted view until the
        // next attach resolves it again.
        backgroundView = null;
        stopObservingCommand();
    }

    /**
     * Only a clickable adapted view gets listeners. The background view is made clickable and
     * routed to the same onClick and onTouch, so a tap on either runs the command; each call
     * replaces whatever listeners those views had.
     */
    private void addListeners() {

        if (getAdaptedView().isClickable()) {
            if (getAdaptedView() != null) {
                getAdaptedView().setOnClickListener(this);
                getAdaptedView().setOnTouchListener(this);
            }

            if (this.getBackgroundView() != null) {
                this.getBackgroundView().setClickable(true);
                this.getBackgroundView().setOnClickListener(this);
                this.getBackgroundView().setOnTouchListener(this);
            }
        }
    }

    private void startObservingCommand() {
        if (viewCommand != null)
            viewCommand.addObserver(this);
    }

    private void stopObservingCommand() {
        if (viewCommand != null)
            viewCommand.removeObserver(this);
    }

    //endregion Lifecycle

    //region Getters and Setters

    public boolean ignoreCommandData() {
        return ignoreCommandData;
    }

    public boolean isHighlightingEnabled() {
        return isHighlightingEnabled;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setIgnoreCommandData(boolean ignoreCommandData) {
        this.ignoreCommandData = ignoreCommandData;
    }

    public View getAdaptedView() {
        return this.adaptedView;
    }

    public ICommandView getCommandView () {
        return (ICommandView)this.adaptedView;
    }

    public ICommand getViewCommand() {
        return viewCommand;
    }

    /**
     * Unregisters from the old command before swapping, so it stops notifying this adapter; null
     * is accepted and leaves nothing observed.
     */
    public void setViewCommand(ICommand viewCommand) {
        stopObservingCommand();
        this.viewCommand = viewCommand;
        startObservingCommand();
    }

    //endregion Getters and Setters

    //region Commands

    public void executeCommand() {
        try {
            if (viewCommand != null && viewCommand.isTrackingEnabled()) {
                // For tracking-enabled commands, a notification is posted with the command as
                // sender and its id as data, before execution.
                NotificationCenter.defaultCenter().postNotification(viewCommand, "sendGoogleAnalyticsUiActionEvent", viewCommand.getId());
            }
            // Any exception thrown by the command is caught and logged, so it never propagates
            // into the click handler.
            CommandArgs args = new CommandArgs(this.getCommandView(), parameter);
            this.viewCommand.executeWithArgs(args);

        } catch (Throwable t) {
            FenraviaLog.e(t, "");
        }
    }

    //region ICommandObserver Members

    @Override
    public void changed(ICommand command) {
        // The view refreshes on every change, but listeners are added only if the command is
        // available with this view and parameter.
        getCommandView().onCommandChanged();

        CommandArgs args = new CommandArgs(this.getCommandView(), parameter);
        if (command.isAvailableWithArgs(args)) {
            addListeners();

        }
}

    @Override
    public void init(ICommand command) {
        // Performs the same availability check as changed, without asking the view to refresh.
        CommandArgs args = new CommandArgs(this.getCommandView(), parameter);
        if (command.isAvailableWithArgs(args)) {
            addListeners();
        }
    }



    //endregion ICommandObserver Members

    //endregion Commands

    //region Listeners

    public View getBackgroundView() {
        return backgroundView;
    }

    public void addListener(View.OnClickListener listener) {
        if (!onClickListeners.contains(listener))
            onClickListeners.add(listener);
    }

    /**
     * Removes the first equal entry; a listener that was never added is ignored.
     */
    public void removeListener(View.OnClickListener listener) {
        if (onClickListeners.contains(listener))
            onClickListeners.remove(listener);
    }

    public void addListener(View.OnTouchListener listener) {
        if (!onTouchListeners.contains(listener))
            onTouchListeners.add(listener);
    }

    public void removeListener(View.OnTouchListener listener) {
        if (onTouchListeners.contains(listener))
            onTouchListeners.remove(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims on ACTION_DOWN and restores on ACTION_UP or ACTION_CANCEL, so a gesture that ends
        // in a cancel still returns to full opacity.
        if (isHighlightingEnabled) {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
                ((ICommandView) adaptedView).setOpacity(PRESSED_ALPHA);
            if (event.getAction() == android.view.MotionEvent.ACTION_UP
                    || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
                ((ICommandView) adaptedView).setOpacity(NORMAL_ALPHA);
            }
        }
        for (View.OnTouchListener l : onTouchListeners) {
            l.onTouch(v, event);
        }

        // Returning false leaves the event unconsumed, so the view still produces the click that
        // reaches onClick.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Content-provider-only commands are not run on click, but the extra click listeners are
        // still called.
        if(viewCommand != null && !viewCommand.isContentProviderCommandOnly()){
            executeCommand();
        }

        for (View.OnClickListener l : onClickListeners) {
            l.onClick(v);
        }
    }

    /**
     * Applies one alpha value to a whole view tree. ImageViews get image alpha, TextViews get
     * text, hint and link colour alpha, and then every view gets setAlpha and background drawable
     * alpha, recursing depth-first into ViewGroup children; a null view does nothing.
     */
    public static void setOpacityOnViewAndAllChildren(View view, int opacity) {
        if (view != null) {
            if (view instanceof ImageView) {
                android.widget.ImageView imageView = ((android.widget.ImageView) view);
                // setImageAlpha exists from API 16 (Jelly Bean); older devices fall back to the
                // deprecated setAlpha(int).
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setImageAlpha(opacity);
                } else {
                    imageView.setAlpha(opacity);
                }
            } else {
                if (view instanceof android.widget.TextView) {
                    android.widget.TextView textView = (android.widget.TextView) view;
                    // withAlpha returns colour state lists with only the alpha replaced, so each
                    // state's colour is kept.
                    textView.setTextColor(textView.getTextColors().withAlpha(opacity));
                    textView.setHintTextColor(textView.getHintTextColors().withAlpha(opacity));
                    textView.setLinkTextColor(textView.getLinkTextColors().withAlpha(opacity));
                }
            }

            view.setAlpha(opacity);

            if (view.getBackground() != null) {
                view.getBackground().mutate();     // make drawable local so we don't affect other instances
                view.getBackground().setAlpha(opacity);
            }

            if (view instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) view;
                for (int i = 0; i < parentView.getChildCount(); i++) {
                    setOpacityOnViewAndAllChildren(parentView.getChildAt(i), opacity);
                }
            }
        }
    }

    public String getCommandImageName() {
        return commandImageName;
    }
    //endregion Listeners
}
