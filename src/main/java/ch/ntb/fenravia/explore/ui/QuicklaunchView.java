/*
 * A LinearLayout that starts hidden, inflates the "quicklaunch_menu" layout into itself and turns
 * horizontal swipes into open or close notifications posted to the default NotificationCenter. The
 * view also observes those same command ids, so when the center delivers a swipe's notification
 * back, notify runs slideOut or slideBack, which shift the registered views sideways and show or
 * hide the menu. A third notification scrolls a supplied ScrollView to a named view and then
 * closes the menu. The views to slide and the scroll view must be set through the setters before
 * these notifications have any visible effect.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.CloseQuicklaunchMenu;
import ch.ntb.fenravia.explore.command.impl.OpenQuicklaunchMenu;
import ch.ntb.fenravia.explore.command.impl.ScrollHomeScreenTo;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaLayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class QuicklaunchView extends LinearLayout implements Notifiable {
	
	private static final String DEFAULT_LAYOUT_ID = "quicklaunch_menu";
	
	private static final String QUICKLAUNCH_SCROOLVIEW_SHOW_SPACE_NAME = "quicklaunch_scroolview_show_space";

    /**
     * Minimum horizontal travel, in motion event pixels, for a release to count as a swipe; a 150
     * px drag is ignored.
     */
    static final int MIN_DISTANCE = 200;
	
	private View additionalScrollView;
	private List<View> viewsToSlide;
    
    /**
     * Point where the current gesture began, taken from ACTION_DOWN and possibly overwritten by
     * the first ACTION_MOVE while first is true.
     */
    private float startX;
    private float startY;
	
    private String layoutID;

	/*
	 * Information, if the start of a slide action has been taken.
	 */
	private boolean first = true;
	
	public QuicklaunchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public QuicklaunchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public void setaViewForAdditionalScroll(View view){
		additionalScrollView = view;
	}
	
	public void setScrollView(ScrollView sv) {
		scrollView = sv;
	}

	private void init(AttributeSet attrs) {

		// Stays hidden until slideOut makes it visible.
		this.setVisibility(GONE);

        layoutID = DEFAULT_LAYOUT_ID;
		
		// Registers during construction, so the view receives open, close and scroll notifications
		// for as long as it stays registered.
		registerNotifications();

		// Fetch layout informations for layoutID.
		FenraviaLayoutInflater.InflateLayout(this, layoutID);
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouchEvent(event);
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs after the swipe check.
				return false;
			}
		});
	}
	
	public void handleTouchEvent(MotionEvent motionEvent){
		switch(motionEvent.getAction()){
		case MotionEvent.ACTION_DOWN:
            startX = motionEvent.getX();
            startY = motionEvent.getY();
	       break;
		case MotionEvent.ACTION_UP:
            float endX = motionEvent.getX();
            float endY = motionEvent.getY();
            float deltaX = endX - startX;
            float deltaY = endY - startY;

            // Only gestures that are more horizontal than vertical count. For example, a start at
            // (100,300) and a release at (400,350) give deltaX 300 and deltaY 50; 300 exceeds 200
            // and is positive, so Open is posted, while the same drag leftward posts Close.
            if (Math.abs(deltaY) < Math.abs(deltaX)) {
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if (deltaX < 0) {
                        
                        NotificationCenter.defaultCenter().postNotification(QuicklaunchView.this, CloseQuicklaunchMenu.COMMAND_ID, null);
                    } else {
                        NotificationCenter.defaultCenter().postNotification(QuicklaunchView.this, OpenQuicklaunchMenu.COMMAND_ID, null);
                    }
                    // Re-arms first so the next gesture's first MOVE captures a fresh start point.
                    first = true;
                }
            }
	        break;
		case MotionEvent.ACTION_MOVE:
			// Before the first swipe and after each completed swipe, the first MOVE position
			// replaces the DOWN position as the start point.
			if (first) {
				startX = motionEvent.getX();
				startY = motionEvent.getY();
				first = false;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Target for ScrollHomeScreenTo; while it is null that notification is ignored.
	 */
	private ScrollView scrollView = null;
	
	/**
	 * Gives another scroll view the same swipe handling. Returning false keeps that view's normal
	 * scrolling working.
	 */
	public void setViewToReactOnSlides(ScrollView sv1) {
		sv1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouchEvent(event);
				return false;
			}
		});
	}
	
	public void setViewsToSlide(ArrayList<View> viewsToSlide){
		this.viewsToSlide = viewsToSlide;
	}
	
	/**
	 * Does nothing when no views are registered. Otherwise each view is shifted right by the
	 * display width minus the show-space dimension, so only that strip stays on screen; a 1080 px
	 * display with 200 px space gives translationX 880.
	 */
	public void slideOut(){

		if((viewsToSlide != null) && (viewsToSlide.size() > 0)){
			AppContext appContext = AppContext.instance();

			AppContext.instance().getAppState().setMenuShown(true);
			
			this.setVisibility(View.VISIBLE);
			int scrollView_Show_Space = appContext.getResourceProvider().getDimenR(QUICKLAUNCH_SCROOLVIEW_SHOW_SPACE_NAME);
			int displaySizeX = appContext.getDisplaySize().x;
			for(View view : viewsToSlide) {
				view.setTranslationX(displaySizeX - scrollView_Show_Space);
			}
			AppContext.instance().getAppState().setMenuShown(true);
		}
	}
	
	/**
	 * Undoes slideOut by hiding the menu and returning every view to translation 0, again only
	 * when views are registered.
	 */
	public void slideBack(){
		if((viewsToSlide != null) && (viewsToSlide.size() > 0)){
			AppContext.instance().getAppState().setMenuShown(false);

			this.setVisibility(View.GONE);
			for(View view : viewsToSlide) {
				view.setTranslationX(0);
			}
			AppContext.instance().getAppState().setMenuShown(false);
		}
	}

	
	@Override
	public void notify(FenraviaNotification notify) {
		if (notify.getId().equals(	OpenQuicklaunchMenu.COMMAND_ID)) {
			AppContext context = AppContext.instance();
			this.slideOut();
		}
		else if (notify.getId().equals(CloseQuicklaunchMenu.COMMAND_ID)){
			this.slideBack();
		}
		else if (notify.getId().equals(ScrollHomeScreenTo.COMMAND_ID)){
			// For this id, the notification's sender is the command itself, which carries the
			// target layout id.
			ScrollHomeScreenTo command = (ScrollHomeScreenTo) notify.getSender();
			if(scrollView != null){
				String scrollToViewID = command.getLayoutToScrollId();
				if(scrollToViewID != null){
					View scrollToView = scrollView.findViewById(AppContext.instance().getResourceProvider().getIdR(scrollToViewID));
					// Scrolls so the target's top lands just below the extra view's height; a
					// relative top of 1200 and a height of 150 give scrollTo(0, 1050).
					scrollView.scrollTo(0, getRelativeTop(scrollToView) - additionalScrollView.getHeight());
					this.slideBack();
				}
			}
		}
	}

	/*
	 * Top position of the view relative to the root view, summed up over all parents.
	 */
	private int getRelativeTop(View myView) {
	    // getTop is relative to the direct parent, so adding each ancestor's top until the root is
	    // reached gives the offset from the root.
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}
	
	private void registerNotifications() {
		// Removes this view as an observer first, so repeated registration doesn't stack duplicate
		// entries.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(OpenQuicklaunchMenu.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver(CloseQuicklaunchMenu.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver(ScrollHomeScreenTo.COMMAND_ID, this);
	}
}
