/*
 * Container view that shows only the rows holding a visible command view and colours the shown
 * rows alternately. It hides itself when no row qualifies, or when the current POI or event it
 * depends on is absent. Attaching registers for currentPointOfInterestChangedEvent and refreshes,
 * so the view tracks the app context's current POI until it is detached.
 */
package ch.ntb.fenravia.explore.ui.poi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.event_item.IEventItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.context.AppContext;

public class ButtonsContainerView  extends RelativeLayout implements Notifiable {

	/**
	 * Values of the parameterButtonsContainer attribute; any other value, or none, skips the POI
	 * or event check in updateView.
	 */
	private static String PARAMETER_POI = "1";
	private static String PARAMETER_EVENT = "2";
	private String layoutName;
	private String  parameter;
	private int color1 = 0;
	private int color2 = 0;
	/**
	 * Set only when the matching colour attribute appears in the XML; if neither does, row
	 * backgrounds are left untouched.
	 */
	private boolean useColor1 = false;
	private boolean useColor2 = false;

	public ButtonsContainerView(Context context) {
		super(context);
		init(null);
	}
	
	public ButtonsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ButtonsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
		registerNotifications();
		// Runs again here because children declared in XML are not yet added at construction, and
		// the current POI may have changed since.
		updateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
		unregisterNotifications();
    }

	protected void init(AttributeSet attrs){
		readAttributes(attrs);
		if (layoutName != null) {
			IResourceProvider resourceProvider = AppContext.instance().getResourceProvider();
			int layoutID = resourceProvider.getLayoutRecourceId(layoutName);
			inflate(getContext(), layoutID, this);
		}
		updateView();
	}

	protected void updateView(){
		ViewGroup container = this;
		// If the first child is a ViewGroup, such as the inflated layout's root, its children are
		// the rows; otherwise this view's own children are.
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			container = (ViewGroup) getChildAt(0);
		}
		boolean isVisible = true;
		if (PARAMETER_EVENT.equals(parameter)) {
			IEventItem eventItem = AppContext.instance().getCurrentEventItem();
			if (eventItem == null) {
				isVisible = false;
			}
		} else if (PARAMETER_POI.equals(parameter)) {
			PointOfInterest poi = AppContext.instance().getCurrentPointOfInterest();
			if (poi == null) {
				isVisible = false;
			}
		}
		if (container.getChildCount() <= 0) {
			isVisible = false;
		}
		if (!isVisible) {
			setVisibility(GONE);
		} else {
			int counter = 0;
			int color1 = this.color1;
			int color2 = this.color2;
			// With only one colour attribute, the missing colour field takes the given one.
			if (useColor1 && !useColor2) {
				this.color2 = color1;
			}
			if (!useColor1 && useColor2) {
				this.color1 = color2;
			}
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				if (isAvailable(child)) {
					if (useColor1 || useColor2) {
						// Only shown rows advance counter, so with rows A shown, B hidden and C
						// shown, A gets color1 and C color2.
						int color = (counter%2 == 0) ?  color1 :color2;
						child.setBackgroundColor(color);
					}
					child.setVisibility(VISIBLE);
					counter++;
				} else {
					child.setVisibility(GONE);
				}
			}
			if (counter == 0) {
				setVisibility(View.GONE);
			} else {
				setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * A row is available when it is a visible ICommandView, or, if it is a ViewGroup, when any
	 * direct child is one; deeper descendants are not searched, and an empty group is unavailable.
	 */
	protected static boolean isAvailable(View view) {
		boolean isAvailable = false;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				isAvailable = checkView(isAvailable, child);
			}
		} else {
			isAvailable = checkView(isAvailable, view);
		}
		return isAvailable;
	}

	/**
	 * Carries the running result along so one visible command view among siblings is enough;
	 * non-command views leave it unchanged.
	 */
	private static boolean checkView(boolean isAvailable, View child) {
		if (child instanceof ICommandView)  {
			ICommandView commandView = (ICommandView) child;
			if (isAvailable || isCommandAvailable(commandView)) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	/**
	 * Availability depends only on whether the command view's visibility is VISIBLE; an
	 * ICommandView that is not a View is logged and counts as unavailable.
	 */
	private static boolean isCommandAvailable(ICommandView commandView) {
		boolean isAvailable = false;
		if (commandView instanceof View) {
			if (((View) commandView).getVisibility() == View.VISIBLE) {
				isAvailable = true;
		    }
		} else {
			FenraviaLog.d("something wrong here");
		}
		return isAvailable;
	}

	/**
	 * getIndex visits only attributes present in the XML, so the use flags mark colours that were
	 * set explicitly; the TypedArray is recycled even if reading throws.
	 */
	protected void readAttributes(AttributeSet attrs){
		if (attrs != null) {
			TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.ButtonsContainerView);
			try {
				int count = typedArray.getIndexCount();
				for (int i = 0; i < count; ++i) {
					int attr = typedArray.getIndex(i);
					if (attr == R.styleable.ButtonsContainerView_color1) {
						color1 = typedArray.getColor(R.styleable.ButtonsContainerView_color1, Color.BLACK);
						useColor1 = true;
					} else if (attr == R.styleable.ButtonsContainerView_color2) {
						color2 = typedArray.getColor(R.styleable.ButtonsContainerView_color2, Color.WHITE);
						useColor2 = true;
					} else if (attr == R.styleable.ButtonsContainerView_layoutName) {
						layoutName = typedArray.getString(R.styleable.ButtonsContainerView_layoutName);
					} else if (attr == R.styleable.ButtonsContainerView_parameterButtonsContainer) {
						parameter = typedArray.getString(R.styleable.ButtonsContainerView_parameterButtonsContainer);
					}
				}
			} finally {
				typedArray.recycle();
			}
		}
	}

	@Override
	public void notify(FenraviaNotification notify) {
		String notifyId = notify.getId();
		Object info = notify.getInfo();
		if (info instanceof NotificationArgs) {
			NotificationArgs args = (NotificationArgs) info;
			notifyId = args.getId();
			args.getArg();
		}

		if (notifyId.equals(
				"currentPointOfInterestChangedEvent")) {
			updateView();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Any earlier registration of this view is removed first, so repeated attaches do not
		// subscribe it twice.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentPointOfInterestChangedEvent", this);
	}
}
