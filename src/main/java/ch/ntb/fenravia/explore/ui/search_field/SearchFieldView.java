/*
 * A search bar that inflates its own layout by resource name and wraps an autocomplete text view
 * filled with the current customer's points of interest. It reports item selections and keyboard
 * search presses to a listener. Its open/closed, active and keyboard state changes both from user
 * input and from notifications posted to the shared notification center, which it subscribes to
 * while attached to a window. Back presses and outside touches arrive as notifications from the
 * base activities; the view decides whether to consume them and sets flags on the sending
 * activity. Shared app state records whether the field is active and whether it is empty.
 */
package ch.ntb.fenravia.explore.ui.search_field;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.ClearAndCloseSearchFieldCommand;
import ch.ntb.fenravia.explore.command.impl.OpenSearchFieldCommand;
import ch.ntb.fenravia.explore.command.impl.SearchActivateCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;
import ch.ntb.fenravia.explore.ui.BaseActivity;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchFieldView extends RelativeLayout implements Notifiable, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Holds the adapter built from the model; setSearchParameters(null) falls back to it, while
	 * the adapter field below may be replaced by one supplied by a caller.
	 */
	private DuplexSearchItemAdapter originalAdapter = null;
	private DuplexSearchItemAdapter adapter = null;
	private FenraviaAutoCompleteTextView autoCompleteTextView;
	
	// flags from xml layout
	private boolean closeViewOnBackPress = false;
	/**
	 * When true, a "modelStatusChangedEvent" whose model status is SUCCEEDED rebuilds the adapter
	 * from the model.
	 */
	private boolean updateDataOnModelStatusChange = true;
	/**
	 * When true, a touch outside this view's bounds clears the field and asks the sending activity
	 * to intercept the touch.
	 */
	private boolean interceptTouchesCloseView = false; // false = do not auto skip touches by default!!
	private boolean interceptTouchesCloseKeyboard = false;

	/**
	 * Starts non-null, but setSearchListener accepts null, so each call site checks before use.
	 */
	private ISearchFieldListener searchListener = new DefaultSearchFieldListener();
	
	/**
	 * Captured in init; dispatchKeyEventPreIme and most notifications are ignored while a
	 * different activity is current, tying this view to the activity it was created in.
	 */
	private Activity producerActivity = null;
	
	private boolean dropDownListEnabled = true;
	/**
	 * Tracks only what this view requested through openSoftKeyboard and closeSoftKeyboard, not the
	 * real input method state; deactivateMayCloseSearchFieldView uses it to decide whether a back
	 * press only closes the keyboard.
	 */
	private boolean isKeyboardOpen = false;

	/**
	 * memorize the views state for opening an closing		
	 */
	private boolean searchfield_is_closed = true;
	/**
	 * if false, the view is disabled
	 */
	private boolean enabled = true;
	
	/**
	 * These names are resolved to ids at runtime by the resource provider. Field initializers run
	 * before the constructor bodies call init, so they are set by the time init reads them.
	 */
	private String layoutIDName = "search_field_view";
	private String autoCompleteTextviewIDName = "autoCompleteTextView";
	private String listSearchItemLayoutID = "list_search_item";
	
	public SearchFieldView(Context context) {
		super(context);
		init(null);
	}

	public SearchFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SearchFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}
	
	/**
	 * Enables or disable the view's capabilities to react on events.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Overrides without calling super, so only this flag changes; the guards in the touch,
		// key, editor and notification handlers read it.
		this.enabled = enabled;
	}
	
	private void init(AttributeSet attrs) {
		FenraviaLog.i("init", "");
		
		// Stored for the later comparisons that let only the activity current at construction time
		// react.
		producerActivity = AppContext.instance().getCurrentActivity();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// get id of layout
		int searchFieldViewID = getResourceProvider().getLayoutRecourceId(layoutIDName);
		
		// load the layout
		inflater.inflate(searchFieldViewID, this, true);
		
		// get id of the autocompletetextview on the layout
		int textViewID = getResourceProvider().getIdR(autoCompleteTextviewIDName);
		
		// The cast requires the view with this id in the inflated layout to be a
		// FenraviaAutoCompleteTextView.
		autoCompleteTextView = (FenraviaAutoCompleteTextView) findViewById(textViewID);
		// keep the app state informed whether the search field is empty
		autoCompleteTextView.addTextChangedListener(new  TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String st = s.toString();
				int length = st.length();
				// Deleting the last character gives length 0, so the app state is told the field
				// is empty.
				AppContext.instance().getAppState().setSearchFieldEmpty(length <= 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});

		// apply attributes
		applyAttributes(attrs);
		
		// set threshold
		autoCompleteTextView.setThreshold(1);
		
		// set cursor to be invisible 
		autoCompleteTextView.setCursorVisible(false);
		
		setTextViewOnListeners();
		
		// initialize data
		initializeAdapterWithData();
		
		if(dropDownListEnabled) {
			enableDropDown();
		} else {
			disableDropDown();
		}
	}
	
	/**
	 * Always returns false, so child views still receive the touch; any touch that reaches this
	 * view while enabled activates the field and opens the keyboard.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(!enabled) {
			FenraviaLog.w("View not enabled", "");
			return false;
		}
		
		// reactivate, open keyboard etc...
		setActive(true);
		openSoftKeyboard();
		return false;
	}
	
	/**
	 * Null becomes an empty string, the cursor is placed after the last character, and both
	 * adapters are notified so the suggestion list refreshes.
	 */
	public void setSearchTextIntoSearchField(String text) {
		if(text == null)
			text = "";
		autoCompleteTextView.setText(text);
		autoCompleteTextView.setSelection(text.length());

		if(adapter != null)
			adapter.notifyDataSetChanged();
		if(originalAdapter != null)
			originalAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks the search field as active in the app state and shows or hides the cursor.
	 * Should be called when field gets active
	 * 
	 * @param active
	 * 		should be true, if you activate the field
	 * 		set it to false when going into background
	 */
	public void setActive(boolean active) {
		AppContext.instance().getAppState().setSearchFieldActive(active);
		autoCompleteTextView.setCursorVisible(active);
	}
	
	/**
	 *  Returns the searchview's text as string
	 * @return text in searchview
	 */
	public String getSearchTextFromSearchField() {
		return autoCompleteTextView.getText().toString();
	}
	
	public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
		autoCompleteTextView.setCustomSelectionActionModeCallback(actionModeCallback);
	}
	
	/**
	 * Set this listener, to get informed on selcetion/search events 
	 * @param listener
	 */
	public void setSearchListener(ISearchFieldListener listener) {
		this.searchListener = listener;
	}

	/*
	 * item selected within search field 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FenraviaLog.i("onItemClick", "");
		
		if(!enabled) {
			FenraviaLog.w("View not enabled", "");
			return;
		}
		
		// The selected item is read from the parent and passed with the typed text before
		// clearTextField runs, so the listener still sees what was typed. The keyboard is closed
		// even when parent is null.
		if(parent != null) {
			Object selectedSearchItem = null;
			
			if (searchListener != null) {
				selectedSearchItem = parent.getItemAtPosition(position);
				searchListener.onItemSelected(new SearchFieldListenerArgs(selectedSearchItem, autoCompleteTextView.getText().toString()));
			}
			if (closeViewOnBackPress) {
				FenraviaLog.d("closeSearchFieldView 1");
				closeSearchFieldView();
			}
		
			clearTextField();
			setActive(false);
		}
		closeSoftKeyboard();
	}

	/**
	 * If the openend view should loose focus
	 * 	- if open: set it close
	 * 	- if closed: wait for soft keyboards back button press to close
	 * 	- if one autocomplete view was already closed: clear text in searchfield 
	 * @param event
	 * 		the key event dispatched before the input method
	 * @return
	 * 		to eat the back press event
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		
		if(!enabled) {
			FenraviaLog.w("View not enabled", "");
			return false;
		}
		
		// Returning true consumes the key before the input method sees it.
		boolean eatenPress = false;

		/*
		 * prevent navigate back if searchfieldview is open and
		 * assigned input method is consuming the back pressed event. 
		 */
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

			FenraviaLog.i("dispatchKeyEventPreIme", "");
			Activity currentActivity = AppContext.instance().getCurrentActivity();
			
			boolean searchFieldIsOpened = AppContext.instance().getAppState().isSearchFieldActive();
			if (searchFieldIsOpened && getVisibility() == View.VISIBLE && currentActivity == producerActivity) {
				// Null is passed because no notification sender exists here; the return value
				// alone decides whether the key is consumed.
				eatenPress = deactivateMayCloseSearchFieldView(null);
			}
			
		}
		return eatenPress;
	}

	/**
	 * Method is called if search is triggered 
	 * @param v
	 * @param actionId
	 * @param event
	 * @return
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if(!enabled) {
			FenraviaLog.w("View not enabled", "");
			return false;
		}
		
		// notify listener that search button of keyboard was pressed
		if (searchListener != null) {
			// The listener hears only the search action, but the keyboard close, clearing and
			// deactivation below run for any editor action.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				FenraviaLog.d("do on search press");
				searchListener.onKeyboardSearchPressed(new SearchFieldListenerArgs(null, v.getText().toString()));
			}
		}
		
		// close the soft keyboard as soon as the search button is pressed
		closeSoftKeyboard();
		
		clearTextField();
		setActive(false);
		
		// Marking the field closed, even when the view stays visible, makes the next
		// OpenSearchFieldCommand show it rather than toggle it off.
		searchfield_is_closed = true;
		if (closeViewOnBackPress) {
			FenraviaLog.d("closeSearchFieldView 2");
			closeSearchFieldView();
		}
		
		// Returning false leaves the text view's default editor action handling in place.
		return false;
	}

	/**
	 * Set all listener to the autocompletetextview
	 */
	private void setTextViewOnListeners() {
		autoCompleteTextView.setOnItemClickListener(this);
		autoCompleteTextView.setOnEditorActionListener(this);
	}
	
	
	/**
	 * apply custom xml attributes
	 * @param attrs
	 * 		set the attributes from the layout xml
	 */
	private void applyAttributes(AttributeSet attrs) {
		// The single-argument constructor passes null, which leaves every flag at its default.
		if (attrs != null) {
			TypedArray attr = getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.SearchField);
			try {
			    // getIndexCount covers only attributes actually set in the XML, so unset flags
			    // keep their field defaults.
			    int count = attr.getIndexCount();
			    for(int i = 0; i < count; i++) {
			        int currentAttr = attr.getIndex(i);
			        if(currentAttr == R.styleable.SearchField_closeIfBackPressed) {
			        	closeViewOnBackPress = attr.getBoolean(R.styleable.SearchField_closeIfBackPressed, closeViewOnBackPress);
			        } else if (currentAttr == R.styleable.SearchField_updateDataOnModelStatusChange) {
			        	updateDataOnModelStatusChange = attr.getBoolean(R.styleable.SearchField_updateDataOnModelStatusChange, updateDataOnModelStatusChange);
			        } else if (currentAttr == R.styleable.SearchField_interceptTouchesCloseSearchField) {
			        	interceptTouchesCloseView = attr.getBoolean(R.styleable.SearchField_interceptTouchesCloseSearchField, interceptTouchesCloseView);
			        } else if (currentAttr == R.styleable.SearchField_interceptTouchesCloseKeyBoard) {
			        	interceptTouchesCloseKeyboard = attr.getBoolean(R.styleable.SearchField_interceptTouchesCloseKeyBoard, interceptTouchesCloseKeyboard);
			        } else if (currentAttr == R.styleable.SearchField_openSoftkeyboardOnStart) {
			        	// Acts immediately during init, before the adapter and drop-down are set
			        	// up.
			        	boolean openOnStart = attr.getBoolean(R.styleable.SearchField_openSoftkeyboardOnStart, false);
			        	if (openOnStart) {
			        		openSoftKeyboard();
			        		setActive(true);
			        	}
			        } else if (currentAttr == R.styleable.SearchField_showDropDownList) {
			        	dropDownListEnabled = attr.getBoolean(R.styleable.SearchField_showDropDownList, dropDownListEnabled);
			        } else if (currentAttr == R.styleable.SearchField_dropDownAnchor) {
			        	// A missing reference yields -1, and the check above zero skips setting an
			        	// anchor.
			        	int reference = attr.getResourceId(R.styleable.SearchField_dropDownAnchor, -1);
			        	if (reference > 0) {
			        		autoCompleteTextView.setDropDownAnchor(reference);
			        	}
			        }
			    }
			} finally {
			    // Recycled in finally so the typed array is released even if an attribute read
			    // throws.
			    attr.recycle();
			}
		}
	}

	/**
	 * Builds the search adapter from the current customer's points of interest
	 * and passes it to the autocomplete text view
	 */
	private void initializeAdapterWithData() {
		
		List<IDuplexSearchItem> searchItems = new ArrayList<IDuplexSearchItem>();
		// Each point of interest is added as an IDuplexSearchItem for the adapter.
		for (PointOfInterest poi: AppContext.instance().getCurrentCustomer().getModel().getPointsOfInterest())
			searchItems.add(poi);
		// Both fields get the same new adapter, which replaces any adapter set earlier through
		// setSearchParameters.
		originalAdapter = adapter = new DuplexSearchItemAdapter(AppContext.instance().getAndroidContext(), getResourceProvider().getLayoutRecourceId(listSearchItemLayoutID), searchItems);
		
		autoCompleteTextView.setAdapter(adapter);
	}
	
	/**
	 * change the search parameter to a new set
	 * @param updateParams
	 * if null, the original adapter is used again
	 */
	public void setSearchParameters(DuplexSearchItemAdapter updateParams) {
		// When null is passed, the adapter field stays null, so setSearchTextIntoSearchField then
		// notifies only the original adapter.
		adapter = updateParams;
		if (adapter == null) {
			autoCompleteTextView.setAdapter(originalAdapter);
		} else {
			autoCompleteTextView.setAdapter(adapter);
		}
	}

	/**
	 * hide dorp down list
	 */
	private void disableDropDown() {
		// A height of 0 keeps filtering active but shows no list.
		autoCompleteTextView.setDropDownHeight(0);
	}
	
	/**
	 * show drop down list 
	 */
	private void enableDropDown() {
		autoCompleteTextView.setDropDownHeight(LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Subscribed while attached; registerNotifications first removes this observer so repeated
		// attaches do not register twice.
		registerNotifications();
	}
	
	/**
	 * Hide the soft keyboard when the view is detached
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unsubscribing stops a detached view from reacting to notifications.
		unregisterNotifications();
		
		closeSoftKeyboard();
	}

	private void openSoftKeyboard() {
		AppContext.instance().openSoftKeyboard();
		isKeyboardOpen = true;
	}
	
	private void closeSoftKeyboard() {
		AppContext.instance().closeSoftKeyboard();
		isKeyboardOpen = false;
	}
	
	protected void openSearchFieldView() {
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the closed flag along with GONE so the open-command toggle and this visibility stay in
	 * step.
	 */
	protected void closeSearchFieldView() {
		FenraviaLog.d("closeSearchFieldView");
		searchfield_is_closed = true;
		setVisibility(View.GONE);
	}

	private void showSearchField() {
		FenraviaLog.d("showSearchField");
		openSearchFieldView();		// show view
		// Focus is requested before the keyboard opens.
		requestFocus();
		openSoftKeyboard();			// open softkeyboard
		setVisibility(View.VISIBLE);
		setActive(true);
	}
	
	/**
	 * clear text field
	 */
	private void clearTextField() {
		if (autoCompleteTextView != null)
			autoCompleteTextView.setText("");
	}
	
	
	/**
	 * Returns whether the back press was consumed. If the view is visible and closeViewOnBackPress
	 * is set, everything is closed at once. Otherwise presses step down: with text "zoo" and the
	 * keyboard open, the first press closes the keyboard, the second clears the text, and the
	 * third returns false so back navigation proceeds. With a non-null notification, each consumed
	 * case also flags the sending activity.
	 */
	private boolean deactivateMayCloseSearchFieldView(FenraviaNotification notify) {
		boolean intercepted = true;
		
		if (getVisibility() == View.VISIBLE && closeViewOnBackPress) {
			FenraviaLog.d("closeViewOnBackPress", "");
			closeSoftKeyboard();
			
			FenraviaLog.d("closeSearchFieldView 7");
			closeSearchFieldView();
			
			clearTextField();
			setActive(false);
			
			if (notify != null) {
				interceptBackPress(notify);
			}
		} else {
			if (dropDownListEnabled) {
				boolean dropdownListShown = autoCompleteTextView.isDropDownVisible();
				if (!dropdownListShown) {
					FenraviaLog.d("dropDownListEnabled", "");
					autoCompleteTextView.dismissDropDown();
				}
			}
			
			if (isKeyboardOpen) {
				FenraviaLog.d("close Keyboard", "");
				closeSoftKeyboard();
				autoCompleteTextView.setCursorVisible(false);
				
				if (notify != null) {
					interceptBackPress(notify);
				}
			} else {
				FenraviaLog.d("Keyboard was closed", "");
				
				// Text is cleared only when it is non-empty; an empty field lets the back press
				// through.
				if (!getSearchTextFromSearchField().equals("") && getSearchTextFromSearchField() != null) {
					FenraviaLog.d("clear and deactivate Searchfield", "");
					
					clearTextField();
					setActive(false);
					
					if (notify != null) {
						interceptBackPress(notify);
					}
				} else {
					intercepted = false;
				}
			}
		}
		return intercepted;
	}
	
	/*
	 * intercept events from activity to notify the classe are about interaction between searchfield and activity
	 */
	private void interceptBackPress(FenraviaNotification notify) {

		// The sender is tested against the three base activity types in order; any other sender
		// gets no flag.
		if(notify.getSender() instanceof BaseActivity)
			((BaseActivity) notify.getSender()).setInterruptSystemBackPressEvent(true);
		else if(notify.getSender() instanceof BaseActionBarActivity) 
			((BaseActionBarActivity) notify.getSender()).setInterruptSystemBackPressEvent(true);
		else if(notify.getSender() instanceof BaseFragmentActivity) 
			((BaseFragmentActivity) notify.getSender()).setInterruptSystemBackPressEvent(true);
	}

	/*
	 * intercept events from activity to notify the classe are about interaction between searchfield and activity
	 */
	private void interceptTouch(FenraviaNotification notify) {

		if(notify.getSender() instanceof BaseActivity)
			((BaseActivity) notify.getSender()).setInterceptTouchEvent(true);
		else if(notify.getSender() instanceof BaseActionBarActivity) 
			((BaseActionBarActivity) notify.getSender()).setInterceptTouchEvent(true);
		else if(notify.getSender() instanceof BaseFragmentActivity) 
			((BaseFragmentActivity) notify.getSender()).setInterceptTouchEvent(true);
	}

	/**
	 * Asks the sending activity whether the motion event falls within this view's bounds; an
	 * unrecognised sender gives false.
	 */
	private boolean sendUpInViewBoundsToActivity(FenraviaNotification notify, View view, MotionEvent motionEvent) {
		boolean pressOnSearchFieldView = false;
		if(notify.getSender() instanceof BaseActivity) 
			pressOnSearchFieldView = ((BaseActivity) notify.getSender()).inViewInBounds(view, motionEvent);
		else if(notify.getSender() instanceof BaseActionBarActivity) 
			pressOnSearchFieldView = ((BaseActionBarActivity) notify.getSender()).inViewInBounds(view, motionEvent);
		else if(notify.getSender() instanceof BaseFragmentActivity) 
			pressOnSearchFieldView = ((BaseFragmentActivity) notify.getSender()).inViewInBounds(view, motionEvent);
		return pressOnSearchFieldView;
	}

	/**
	 * handle commands
	 */
	@Override
	public void notify(FenraviaNotification notify) {

		if(!enabled) {
			FenraviaLog.w("View not enabled", "");
			return;
		}
		
		// Model status events are handled whichever activity is current; all other ids pass
		// through the producer-activity check below.
		if ((notify.getId().equals("modelStatusChangedEvent")) && updateDataOnModelStatusChange) {
			ModelLoader.ModelStatus modelStatus = AppContext.instance().getAppState().getModelStatus();
			if (modelStatus == ModelLoader.ModelStatus.SUCCEEDED)
				initializeAdapterWithData();
		} else {

			// only current activity will handle the notifications
			if (AppContext.instance().getCurrentActivity() != producerActivity)
				return;

			if (notify.getId().equals(OpenSearchFieldCommand.COMMAND_ID)) {
				// toggle visibility
				if (searchfield_is_closed) {
					searchfield_is_closed = false;
					showSearchField();
					setActive(true);
				} else {
					searchfield_is_closed = true;
					clearTextField();
					closeSoftKeyboard();
					setActive(false);
				}
				
			} else if (notify.getId().equals("onBackPressedEvent")) {
				FenraviaLog.i("notified from BackPressEvent", "");
				deactivateMayCloseSearchFieldView(notify);
			} else if (notify.getId().equals(ClearAndCloseSearchFieldCommand.COMMAND_ID)) {
				clearTextField();
				closeSoftKeyboard();
				setActive(false);
				// The view is hidden only if it is not already marked closed and
				// closeViewOnBackPress is set.
				if (!searchfield_is_closed && closeViewOnBackPress) {
					FenraviaLog.e("closeSearchFieldView 6");
					closeSearchFieldView();
				}
			} else {
				// A theme change with a non-null theme closes the view whatever the flags say.
				// This is a separate if, so the checks below still run for the same notification.
				if (notify.getId().equals("currentThemeChangedEvent") && AppContext.instance().getCurrentTheme() != null) {
					clearTextField();
					closeSoftKeyboard();
					setActive(false);
					FenraviaLog.e("closeSearchFieldView 5");
					closeSearchFieldView();
				}
			
				if (notify.getId().equals("currentActivityChangedEvent")) {
					if (closeViewOnBackPress) {
						FenraviaLog.e("closeSearchFieldView 4");
						closeSearchFieldView();
						setActive(false);
					}
				} else if (notify.getId().equals(SearchActivateCommand.COMMAND_ID)) {
					openSoftKeyboard();
					setActive(true);
				} else if (notify.getId().equals("onTouchIntercteptEvent")) {
					
					// The touch-intercept notification must carry a MotionEvent as its info, or
					// this cast fails.
					MotionEvent motionEvent = (MotionEvent) notify.getInfo();
					
					boolean pressOnSearchFieldView = sendUpInViewBoundsToActivity(notify, this, motionEvent);

					// Acts only for a touch outside the view, with interceptTouchesCloseView set
					// and the view visible; interceptTouch then tells the activity to intercept
					// the touch.
					if(!pressOnSearchFieldView && interceptTouchesCloseView && getVisibility() == View.VISIBLE) {
						
						clearTextField();
						closeSoftKeyboard();
						
						if (closeViewOnBackPress) {
							FenraviaLog.e("closeSearchFieldView 3");
							closeSearchFieldView();		
						}
						setActive(false);
						interceptTouch(notify);
					}
				}
			}
		}
	}
	
	/*
	 * notifications
	 */
	
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}
	
	private void registerNotifications() {
		unregisterNotifications();
		// Each id registered here must have a matching branch in notify, or its notifications are
		// silently ignored.
		NotificationCenter.defaultCenter().addObserver(OpenSearchFieldCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver("onTouchIntercteptEvent", this);
		NotificationCenter.defaultCenter().addObserver("onBackPressedEvent", this);
		NotificationCenter.defaultCenter().addObserver(ClearAndCloseSearchFieldCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver("currentActivityChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("modelStatusChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(SearchActivateCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver("currentThemeChangedEvent", this);
	}
}
