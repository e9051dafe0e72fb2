/*
 * Resizes this relative layout by orientation rules read from XML attributes, each time its
 * inherited layout hook runs. Each of the four dimension fields holds either a positive multiplier
 * of the size from the inherited sizeCalculator, or the MATCH_PARENT or WRAP_CONTENT constant. Any
 * other value leaves that dimension untouched. The orientation comes from a configuration read
 * from the current activity at construction, which each configuration change replaces before
 * layout is redone and requested again. Nothing happens while the calculated size is zero or
 * negative, or while no configuration is known.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore_layout.R;

/**
 * Sizes itself per orientation as a multiple of the calculated size,
 * or as match_parent / wrap_content.
 */
public class ItsMagicThemeSelectionRelativeLayout extends ItsMagicAbstractRelativeLayout {
	
	/**
	 * Landscape height rule. A positive value multiplies the calculated size, and MATCH_PARENT or
	 * WRAP_CONTENT is copied as is. 0, the value when the attribute is absent, changes nothing.
	 */
	private int layout_height_landscape;
	private int layout_width_landscape;
	private int layout_height_portrait;
	private int layout_width_portrait;
	/**
	 * Its orientation selects the landscape or portrait rules. It stays null if there was no
	 * current activity at construction and no configuration change has arrived since.
	 */
	private Configuration configuration;
	
	public ItsMagicThemeSelectionRelativeLayout(Context context) {
		super(context);
		// This constructor skips applyAttributes, so all four rules stay 0 and this class never
		// changes the layout params.
		this.getConfig();
	}

	public ItsMagicThemeSelectionRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyAttributes(attrs);
		this.getConfig();
	}
	
	public ItsMagicThemeSelectionRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.applyAttributes(attrs);
		this.getConfig();
	}
	
	@Override
	protected void doInternalLayout(boolean fromRequestLayout) {
		
		int size = this.sizeCalculator.getSize();
		if (size > 0){
			if (this.configuration != null){
				if (this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
					// Height
					if (this.layout_height_landscape > 0){
						// Example: layout_height_landscape 3 with a calculated size of 40 gives a
						// height of 120. The comparison skips rewriting a value that is already in
						// place.
						if (this.getLayoutParams().height != this.layout_height_landscape * size){
							this.getLayoutParams().height = this.layout_height_landscape * size;
						}
					} else {
						if (this.layout_height_landscape == LayoutParams.MATCH_PARENT){
							if (this.getLayoutParams().height != LayoutParams.MATCH_PARENT){
								this.getLayoutParams().height = LayoutParams.MATCH_PARENT;
							}
						} else if (this.layout_height_landscape == LayoutParams.WRAP_CONTENT){
							if (this.getLayoutParams().height != LayoutParams.WRAP_CONTENT){
								this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
							}
						}
					}
					// Width
					if (this.layout_width_landscape > 0){
						if (this.getLayoutParams().width  != this.layout_width_landscape * size){
							this.getLayoutParams().width = this.layout_width_landscape * size;
						}
					} else {
						if (this.layout_width_landscape == LayoutParams.MATCH_PARENT){
							if (this.getLayoutParams().width != LayoutParams.MATCH_PARENT){
								this.getLayoutParams().width = LayoutParams.MATCH_PARENT;
							}
						} else if (this.layout_width_landscape == LayoutParams.WRAP_CONTENT){
							if (this.getLayoutParams().width != LayoutParams.WRAP_CONTENT){
								this.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
							}
						}
					}
				}
				// This is checked separately, not as an else. An orientation that is neither
				// landscape nor portrait applies no rule but still reaches the request below.
				if (this.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
					// Height
					if (this.layout_height_portrait > 0){
						if (this.getLayoutParams().height != this.layout_height_portrait * size){
							this.getLayoutParams().height = this.layout_height_portrait * size;
						}
					} else {
						if (this.layout_height_portrait == LayoutParams.MATCH_PARENT){
							if (this.getLayoutParams().height != LayoutParams.MATCH_PARENT){
								this.getLayoutParams().height = LayoutParams.MATCH_PARENT;
							}
						} else if (this.layout_height_portrait == LayoutParams.WRAP_CONTENT){
							if (this.getLayoutParams().height != LayoutParams.WRAP_CONTENT){
								this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
							}
						}
					}
					// Width
					if (this.layout_width_portrait > 0){
						if (this.getLayoutParams().width != this.layout_width_portrait * size){
							this.getLayoutParams().width = this.layout_width_portrait * size;
						}
					} else {
						if (this.layout_width_portrait == LayoutParams.MATCH_PARENT){
							if (this.getLayoutParams().width != LayoutParams.MATCH_PARENT){
								this.getLayoutParams().width = LayoutParams.MATCH_PARENT;
							}
						} else if (this.layout_width_portrait == LayoutParams.WRAP_CONTENT){
							if (this.getLayoutParams().width != LayoutParams.WRAP_CONTENT){
								this.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
							}
						}
					}
				}
				// The params are changed in place, so a new layout pass is needed for them to take
				// effect. It is requested only when the caller passes true, as
				// onConfigurationChanged does.
				if (fromRequestLayout){
					this.requestLayout();
				}
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		FenraviaLog.i("onConfigurationChanged", "");
		super.onConfigurationChanged(newConfig);
		// Replaces the configuration captured at construction, so this and later layout passes use
		// the new orientation.
		this.configuration = newConfig;
		this.doInternalLayout(true);
	}

	private void getConfig(){
		// Reads the configuration through the app-wide current activity, not this view's own
		// context. With no current activity, the field keeps its previous value.
		Activity activity = AppContext.instance().getCurrentActivity();
		if (activity != null){
			this.configuration = activity.getResources().getConfiguration();
		}
	}
	
	private void applyAttributes(AttributeSet attrs){
		if (attrs != null){
			// Reads the four integer rules of the ThemeSelectionLayout styleable. The index loop
			// visits only attributes present in the XML, so absent ones keep their field default
			// of 0, not the -1 fallback.
			TypedArray arr = this.getRootView().getContext().obtainStyledAttributes(attrs,
					R.styleable.ThemeSelectionLayout);
			try{
				final int cnt = arr.getIndexCount();
				for(int i = 0; i < cnt; i++) {
					int attr = arr.getIndex(i);
					if (attr == R.styleable.ThemeSelectionLayout_layout_height_landscape){
						this.layout_height_landscape = arr.getInteger(R.styleable.ThemeSelectionLayout_layout_height_landscape, -1);
					} else if (attr == R.styleable.ThemeSelectionLayout_layout_width_landscape){
						this.layout_width_landscape = arr.getInteger(R.styleable.ThemeSelectionLayout_layout_width_landscape, -1);
					} else if (attr == R.styleable.ThemeSelectionLayout_layout_height_portrait){
						this.layout_height_portrait = arr.getInteger(R.styleable.ThemeSelectionLayout_layout_height_portrait, -1);
					} else if (attr == R.styleable.ThemeSelectionLayout_layout_width_portrait){
						this.layout_width_portrait = arr.getInteger(R.styleable.ThemeSelectionLayout_layout_width_portrait, -1);
					}
				}
			} finally {
				// Recycled in finally, so the typed array is returned even if reading an attribute
				// throws.
				arr.recycle();
			}
		}
	}
}
