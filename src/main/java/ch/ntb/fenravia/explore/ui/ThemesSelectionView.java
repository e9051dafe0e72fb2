/*
 * Shows a hidden, expandable list of the current customer's themes and subthemes. It opens on a
 * category-choose command and closes when a theme is picked. init inflates the layout by resource
 * name, binds a ThemesAdapter over the model's theme list and sets the list listeners; picking a
 * leaf group or any subtheme sets the app-wide current theme and hides the view. While attached,
 * the view observes four notification ids: the choose command toggles visibility, touch and
 * back-press events hide it and flag the sending activity, and a model-load event rebuilds the
 * adapter. Row colors come from XML attributes read in applyAttributes before init runs.
 */
package ch.ntb.fenravia.explore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.impl.ChoosePoiCategoryCommand;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.List;

public class ThemesSelectionView extends RelativeLayout implements Notifiable {

	/**
	 * Static, so the last expanded group index is shared by every instance of this view; -1 means
	 * no group has been expanded yet. Only the group-expand listener reads and writes it.
	 */
	static private int prevouriousExpandedGroupNumber = -1;
	
	private ExpandableListView themesSelectionList;
	private List<FenraviaTheme> fenraviaThemes;

	private int backgroundColorSubtheme1;
	private int backgroundColorSubtheme2;
	private int backgroundColorTheme1;
	private int backgroundColorTheme2;
	private int backgroundColorThemeSelected;
	
	private int textColorSubtheme1;
	private int textColorSubtheme2;
	private int textColorTheme1;
	private int textColorTheme2;
	private int textColorThemeSelected;
	
	/**
	 * Set only from the XML attribute; while false, touch notifications never hide the view.
	 */
	private boolean interceptTouches = false;
	
	/**
	 * Resource names that are resolved to ids at runtime through the resource provider, not
	 * through R constants; the one item layout name serves both group and child rows.
	 */
	private String layoutIDName = "themes_selection_view";
	private String expandableListViewIDName = "expandableListView";
	private String themeSelectionItemLayoutID = "theme_selection_header";
	private String themeSelectionItemTextIDName = "text";
	private String themeSelectionItemBackgroundIDName = "background";

	/**
	 * The activity that was current at first init; choose-command notifications that arrive while
	 * another activity is current are ignored.
	 */
	private Activity producerActivity;
	
	
	/*
	 * Constructors
	 */
	public ThemesSelectionView(Context context) {
		super(context);
		init(true);
	}

    public ThemesSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init; the one-argument constructor skips this, leaving every
        // color field at 0 and touch interception off.
        this.applyAttributes(attrs);
		init(true);
	}
    
    public ThemesSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(attrs);
		init(true);	
    }
    
	/**
	 * Protected so a subclass can override where layout and id names are looked up; every name
	 * lookup in this view and its adapter goes through here.
	 */
	protected IResourceProvider getResourceProvider(){
		return AppContext.instance().getResourceProvider();
	}

	/*
	 * Event handling
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Observers are registered only while attached, so a detached view receives no toggle,
		// touch or reload events.
		registerNotifications();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		unregisterNotifications();
	}
	
	/*
	 * UI methods
	 */
	public void init(boolean firstTimeInit){
		
		// The true path captures the producer activity, inflates the layout into this view and
		// finds the list. A false call, from modelLoadSucceededEvent, reuses the list found
		// earlier and only rebinds data.
		if(firstTimeInit){
			this.producerActivity = AppContext.instance().getCurrentActivity();
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutID = this.getResourceProvider().getLayoutRecourceId(layoutIDName, -1);
			inflater.inflate(layoutID, this, true);
			int themesSelectionListID = this.getResourceProvider().getIdR(expandableListViewIDName, -1);
			themesSelectionList = (ExpandableListView) findViewById(themesSelectionListID);
		}
		
		// Assigned before the adapter is created so the click listeners, which read fenraviaThemes,
		// index into the same list the adapter shows.
		fenraviaThemes = AppContext.instance().getCurrentCustomer().getModel().getThemes();
		ThemesAdapter adapter = new ThemesAdapter(this.getContext(),
				fenraviaThemes);
		themesSelectionList.setAdapter(adapter);
		themesSelectionList.deferNotifyDataSetChanged();
		
		// only one group may be expanded at a time
		themesSelectionList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Expanding group 2 while group 0 is open collapses 0 and records 2; expanding the
                // recorded group again collapses nothing. This listener is set again on every
                // init, replacing the earlier one.
                if(prevouriousExpandedGroupNumber != -1 && prevouriousExpandedGroupNumber != groupPosition) {
                    themesSelectionList.collapseGroup(prevouriousExpandedGroupNumber);
                }
                prevouriousExpandedGroupNumber = groupPosition;
            }
		});
		
		// Click and scroll listeners are set only once; they read the fenraviaThemes field at
		// click time, so after a reload they index the new list.
		if(firstTimeInit){
			themesSelectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					FenraviaTheme themeHeader = fenraviaThemes.get(groupPosition);
					FenraviaTheme fenraviaTheme = themeHeader.getSubthemes().get(childPosition);
					themeSelected(fenraviaTheme);
					return false;
				}
			});

			themesSelectionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				public boolean onGroupClick(ExpandableListView parent, View v,
						int gp, long id) {
					boolean isleaf = false;
					FenraviaTheme fenraviaTheme = fenraviaThemes.get(gp);
					// A group with subthemes returns false so the list expands or collapses it. A
					// group with a null or empty subtheme list is itself the choice, and returning
					// true consumes the click so no empty expansion happens.
					if (fenraviaTheme.getSubthemes() != null && fenraviaTheme.getSubthemes().size() > 0) {
						isleaf = false;
					} else {
						isleaf = true;
						themeSelected(fenraviaTheme);
					}

					return isleaf;
				}
			});
			
			themesSelectionList.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Redraws all visible rows whenever the scroll state changes, so reused rows
					// show the colors for their current position.
					themesSelectionList.invalidateViews();
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
			});
		}
		
		// Both the first init and a reload end with the view hidden; only the choose command shows
		// it.
		this.hideThemesSelectionView();
	}

	private void showThemesSelectionView(){
		this.setVisibility(VISIBLE);
		
		// Every group is collapsed on show, so the list always opens unexpanded with its
		// alternating group colors.
		for(int i = 0; i < fenraviaThemes.size(); i++){
			themesSelectionList.collapseGroup(i);
			themesSelectionList.invalidateViews();
		}
	}
	
	private void themeSelected(FenraviaTheme fenraviaTheme) {
		// Sets the app-wide current theme; the leaf-group and subtheme click paths both end here.
		AppContext.instance().setCurrentTheme(fenraviaTheme);
		hideThemesSelectionView();
	}
	
	private void hideThemesSelectionView(){
		this.setVisibility(GONE);
	}

	private void interceptBackPress(FenraviaNotification notify){
		
		// Each of the three activity base types is checked in turn; a sender of any other type
		// gets no flag, though the caller has already hidden the view.
		if(notify.getSender() instanceof BaseActivity){
			BaseActivity sender = (BaseActivity) notify.getSender();
			sender.setInterruptSystemBackPressEvent(true);
		}
		else if(notify.getSender() instanceof BaseActionBarActivity){
			BaseActionBarActivity sender = (BaseActionBarActivity) notify.getSender();
			sender.setInterruptSystemBackPressEvent(true);
		}
		else if(notify.getSender() instanceof BaseFragmentActivity){
			BaseFragmentActivity sender = (BaseFragmentActivity) notify.getSender();
			sender.setInterruptSystemBackPressEvent(true);
		}
	}
	
	private void interceptTouch(FenraviaNotification notify){
		if(notify.getSender() instanceof BaseActivity){
				BaseActivity sender = (BaseActivity) notify.getSender();
				sender.setInterceptTouchEvent(true);
			}
		else if(notify.getSender() instanceof BaseActionBarActivity){
			BaseActionBarActivity sender = (BaseActionBarActivity) notify.getSender();
			sender.setInterceptTouchEvent(true);
		}
		else if(notify.getSender() instanceof BaseFragmentActivity){
			BaseFragmentActivity sender = (BaseFragmentActivity) notify.getSender();
			sender.setInterceptTouchEvent(true);
		}
	}
	
	/**
	 * Asks the sending activity whether the motion event falls inside the bounds of view. A sender
	 * of none of the three types yields false, which notify treats as a touch outside the view.
	 */
	private boolean sendUpInViewBoundsToActivity(FenraviaNotification notify, View view, MotionEvent motionEvent){
		boolean result = false;
		
		if(notify.getSender() instanceof BaseActivity){
				BaseActivity sender = (BaseActivity) notify.getSender();
				result = sender.inViewInBounds(view, motionEvent);
			}
		else if(notify.getSender() instanceof BaseActionBarActivity){
			BaseActionBarActivity sender = (BaseActionBarActivity) notify.getSender();
			result = sender.inViewInBounds(view, motionEvent);
		}
		else if(notify.getSender() instanceof BaseFragmentActivity){
			BaseFragmentActivity sender = (BaseFragmentActivity) notify.getSender();
			result = sender.inViewInBounds(view, motionEvent);
		}
		
		return result;
	}
	
	/*
	 * Attribute
	 */
	private void applyAttributes(AttributeSet attrs){
		
		// With null attrs nothing is read, and all fields keep their defaults: colors 0 and
		// interceptTouches false.
		if(attrs != null){
            final TypedArray typedArray = this.getRootView()
                        .getContext()
                        .obtainStyledAttributes(attrs, R.styleable.ThemeSelectionView);
				
			try{
                final int count = typedArray.getIndexCount();
                // Only attributes set in the XML are visited, so an absent color attribute leaves
                // its field at 0 rather than Color.BLACK.
                for (int i = 0; i < count; ++i) {
                    final int attr = typedArray.getIndex(i);
                    
                    if (attr == R.styleable.ThemeSelectionView_backgroundColorSubtheme1){
                    	backgroundColorSubtheme1 = typedArray.getColor(R.styleable.ThemeSelectionView_backgroundColorSubtheme1, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_backgroundColorSubtheme2){
                    	backgroundColorSubtheme2 = typedArray.getColor(R.styleable.ThemeSelectionView_backgroundColorSubtheme2, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_backgroundColorTheme1){
                    	backgroundColorTheme1 = typedArray.getColor(R.styleable.ThemeSelectionView_backgroundColorTheme1, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_backgroundColorTheme2){
                    	backgroundColorTheme2 = typedArray.getColor(R.styleable.ThemeSelectionView_backgroundColorTheme2, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_backgroundColorThemeSelected){
                    	backgroundColorThemeSelected = typedArray.getColor(R.styleable.ThemeSelectionView_backgroundColorThemeSelected, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_textColorSubtheme1){
                    	textColorSubtheme1 = typedArray.getColor(R.styleable.ThemeSelectionView_textColorSubtheme1, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_textColorSubtheme2){
                    	textColorSubtheme2 = typedArray.getColor(R.styleable.ThemeSelectionView_textColorSubtheme2, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_textColorTheme1){
                    	textColorTheme1 = typedArray.getColor(R.styleable.ThemeSelectionView_textColorTheme1, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_textColorTheme2){
                    	textColorTheme2 = typedArray.getColor(R.styleable.ThemeSelectionView_textColorTheme2, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_textColorThemeSelected){
                    	textColorThemeSelected = typedArray.getColor(R.styleable.ThemeSelectionView_textColorThemeSelected, Color.BLACK);
                    }
                    else if (attr == R.styleable.ThemeSelectionView_interceptTouchesThemeSelectionView){
                    	// The current field value is the fallback, so a missing boolean keeps
                    	// false.
                    	interceptTouches = typedArray.getBoolean(R.styleable.ThemeSelectionView_interceptTouchesThemeSelectionView, interceptTouches);
                    }
                }
            }
			finally {
                // recycle runs in finally so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }
		}
	}
	
	/*
	 * Notifiable
	 */
	
	@Override
	public void notify(FenraviaNotification notify) {
		
		// A reload rebinds the list and hides the view; it is checked first and excludes all the
		// other ids.
		if(notify.getId().equals("modelLoadSucceededEvent")){
			this.init(false);
		}
		else{
			if(notify.getId().equals(ChoosePoiCategoryCommand.COMMAND_ID)){
				// Only the activity that was current at first init reacts, so an instance made in
				// another activity ignores the shared notification.
				if(AppContext.instance().getCurrentActivity() != producerActivity) return;
				
				// The choose command toggles: a visible view hides, a hidden one shows.
				if(this.getVisibility() == VISIBLE){
					hideThemesSelectionView();
				}
				else{
					showThemesSelectionView();
				}
			}

			if(notify.getId().equals("onTouchIntercteptEvent")){
				// The notification info is taken as the touch's MotionEvent. The touch is checked
				// only when the XML enabled interception and the view is showing; a touch outside
				// hides the view and sets the sender's intercept-touch flag.
				if(interceptTouches && this.getVisibility() == VISIBLE){
					MotionEvent motionEvent = (MotionEvent)notify.getInfo();
					boolean pressOnSearchFieldView = this.sendUpInViewBoundsToActivity(notify, this, motionEvent);
					if(pressOnSearchFieldView == false){
						//Touch was outside this view -> hide it
						hideThemesSelectionView();
						interceptTouch(notify);
					}
				}
			}
			else if(notify.getId().equals("onBackPressedEvent")){
				// Back is taken only while the view is visible: the view hides and sets the
				// sender's interrupt flag. While the view is hidden, the sender is left untouched.
				if(this.getVisibility() == VISIBLE){
					hideThemesSelectionView();
					interceptBackPress(notify);
				}
			}
		}
	}	
	
	private void unregisterNotifications(){
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Unregisters first, so each attach begins from the same four registrations rather than
		// adding to earlier ones.
		this.unregisterNotifications();

		NotificationCenter.defaultCenter().addObserver(
                ChoosePoiCategoryCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver(
				"onTouchIntercteptEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"onBackPressedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"modelLoadSucceededEvent", this);
	}

	/*
	 * Adapter
	 */
	class ThemesAdapter extends BaseExpandableListAdapter {

		private List<FenraviaTheme> _themes;
		private Context _context;

		/**
		 * Holds the list reference given by init; a reload makes a new adapter rather than
		 * changing this one.
		 */
		public ThemesAdapter(Context context, List<FenraviaTheme> fenraviaThemes) {
			this._themes = fenraviaThemes;
			this._context = context;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View item = convertView;
			ViewHolder holder;
			// New rows resolve their background and text views once and keep them in a ViewHolder
			// tag; recycled rows reuse that holder.
			if (item == null) {
				LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int itemLayoutID = ThemesSelectionView.this.getResourceProvider().getLayoutRecourceId(ThemesSelectionView.this.themeSelectionItemLayoutID, -1);
				item = inflater.inflate(itemLayoutID, parent, false);
				holder = new ViewHolder();
				item.setTag(holder);
				
				int backGroundID = ThemesSelectionView.this.getResourceProvider().getIdR(ThemesSelectionView.this.themeSelectionItemBackgroundIDName, -1);
				holder.background = item.findViewById(backGroundID);
				
				int nameID = ThemesSelectionView.this.getResourceProvider().getIdR(ThemesSelectionView.this.themeSelectionItemTextIDName, -1);
				holder.text = (TextView) item.findViewById(nameID);
				
				// When the text view is a CommandButton, its command is bound to this holder, not
				// to a position, so it reads whatever position the row was last bound to.
				if(holder.text instanceof CommandButton){
					CommandButton commandButton = (CommandButton)holder.text;
					commandButton.setCommand(new ThemeSelectionCommand(holder));
				}
			}
			else{
			    holder = (ViewHolder) item.getTag();
			}
			
			// Holder fields are rewritten on every bind because recycled rows move between
			// positions; ThemeSelectionCommand relies on them being current.
			holder.row = item;
			holder.isGroup = true;
			holder.groupPosition = groupPosition;
			holder.text.setText(((FenraviaTheme)this.getGroup(groupPosition)).getName());
			
			// For example, collapsed group 3 gives 3 % 2 = 1 and so the Theme2 colors; an expanded
			// group uses the selected colors whatever its index.
			setColorsOfParentItem(isExpanded, holder.background, holder.text, groupPosition);
			
			return item;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View item = convertView;
			ViewHolder holder;
			if (item == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int layoutID = ThemesSelectionView.this.getResourceProvider().getLayoutRecourceId(ThemesSelectionView.this.themeSelectionItemLayoutID, -1);
				// Child rows inflate with no parent, whereas group rows pass the parent with
				// attachToRoot false.
				item = infalInflater.inflate(layoutID, null);
				holder = new ViewHolder();
				item.setTag(holder);
				
				int backGroundID = ThemesSelectionView.this.getResourceProvider().getIdR(ThemesSelectionView.this.themeSelectionItemBackgroundIDName, -1);
				holder.background = item.findViewById(backGroundID);
				
				int nameID = ThemesSelectionView.this.getResourceProvider().getIdR(ThemesSelectionView.this.themeSelectionItemTextIDName, -1);
				holder.text = (TextView) item.findViewById(nameID);
				
				if(holder.text instanceof CommandButton){
					CommandButton commandButton = (CommandButton)holder.text;
					commandButton.setCommand(new ThemeSelectionCommand(holder));
				}
			}
			else{
			    holder = (ViewHolder) item.getTag();
			}

			holder.row = item;
			holder.isGroup = false;
			holder.groupPosition = groupPosition;
			// childPosition is set only here. Group binds leave it as it was, and isGroup decides
			// which position the command uses.
			holder.childPosition = childPosition;
			holder.text.setText(_themes.get(groupPosition).getSubthemes().get(childPosition).getName());
			
			// Child parity restarts in each group: the first subtheme of any group uses the
			// Subtheme1 colors.
			setColorsOfChildItem(holder.background, holder.text, childPosition);

			return item;
		}

		private void setColorsOfParentItem(boolean isExpanded, View backGround, TextView name, int position){
			if(isExpanded){
				backGround.setBackgroundColor(backgroundColorThemeSelected);
				name.setTextColor(textColorThemeSelected);
			}
			else{
			    switch (position % 2) {
			    case 0:
			    	backGround.setBackgroundColor(backgroundColorTheme1);
			    	name.setTextColor(textColorTheme1);
			        break;
			    case 1:
			    	backGround.setBackgroundColor(backgroundColorTheme2);
			    	name.setTextColor(textColorTheme2);
			        break;
			    }
			}
		}
		
		private void setColorsOfChildItem(View backGround, TextView name, int position){
		    switch (position % 2) {
			    case 0:
			    	backGround.setBackgroundColor(backgroundColorSubtheme1);
					name.setTextColor(textColorSubtheme1);
			        break;
			    case 1:
			    	backGround.setBackgroundColor(backgroundColorSubtheme2);
			    	name.setTextColor(textColorSubtheme2);
			        break;
			    }
		}
		
		public int getChildrenCount(int groupPosition) {
			return this._themes.get(groupPosition).getSubthemes().size();
		}
		
		public Object getChild(int groupPosition, int childPosititon) {
			return this._themes.get(groupPosition).getSubthemes().get(childPosititon);
		}
		
		public long getChildId(int groupPosition, int childPosition) {
			return this._themes.get(groupPosition).getSubthemes().get(childPosition).getId();
		}
		
		public Object getGroup(int groupPosition) {
			return this._themes.get(groupPosition);
		}
		
		public int getGroupCount() {
			return this._themes.size();
		}
		
		public long getGroupId(int groupPosition) {
			return this._themes.get(groupPosition).getId();
		}
		
		/**
		 * Ids come from each theme's getId; false tells the list not to rely on them across data
		 * changes.
		 */
		public boolean hasStableIds() {
			return false;
		}
		
		/**
		 * True so subtheme rows can be clicked and reach the child-click listener set in init.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	    /**
	     * Per-row cache holding the resolved views plus the row's last-bound position and whether
	     * it is a group.
	     */
	    class ViewHolder {
	    	View background;
	    	TextView text;
	    	View row;
	    	boolean isGroup = false;
	    	int groupPosition = -1;
	    	int childPosition = -1;
	    }
	    
	    // forwards a click on the row's command button to the list as an item click
	    class ThemeSelectionCommand extends AbstractCommand {

			public String COMMAND_ID = "kFenraviaThemeSelectionCommand"; 
			public ViewHolder holder;
			
			public ThemeSelectionCommand(ViewHolder holder){
				this.holder = holder;
			}
					
			@Override
			public String getId() {
				return this.COMMAND_ID;
			}

			@Override
			public void executeWithArgs(CommandArgs args) throws Exception {
				// Turns a button click into a list click. The holder's position is packed,
				// converted to a flat index, and passed to performItemClick, which sends it to the
				// group or child click listener set in init. Example with no list headers: group 0
				// is collapsed and group 1 is expanded with three children. Child (1, 2) then sits
				// at flat position 4, after group 0, group 1 and the first two children.
				long id;
				long packedPosition;
				int groupPosition = this.holder.groupPosition;
				int childPosition = this.holder.childPosition;
				
				if(this.holder.isGroup){
					id = getGroupId(groupPosition);
					packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);					
				}
				else{
					id = getChildId(groupPosition, childPosition);
					packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				}
				
				int flatListPosition = themesSelectionList.getFlatListPosition(packedPosition);
				themesSelectionList.performItemClick(this.holder.row, flatListPosition, id);
			}

			@Override
			public boolean isEnabledWithArgs(CommandArgs args) {
				// Always enabled; the label and image name are empty strings.
				return true;
			}

			@Override
			public String getCommandLabelWithArgs(CommandArgs args) {
				return "";
			}

			@Override
			public String getCommandImageNameWithArgs(CommandArgs args) {
				return "";
			}
		}
	}
}
