/*
 * Sets this layout's height and width to the calculated size times factors read from XML, each
 * rounded to whole pixels. It tracks whether either value changed. Both factors default to 1.0, so
 * without attributes both sides equal the calculated size. A factor of 0 or below leaves that side
 * untouched.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ch.ntb.fenravia.explore_layout.R;

public class ItsTheurgicNTimesHeightMTimesWiedthRelativeLayout extends ItsMagicAbstractRelativeLayout{

	private float nTimesHeight = 1.0f;
	private float mTimesWidth = 1.0f;
	
	public ItsTheurgicNTimesHeightMTimesWiedthRelativeLayout(Context context) {
		super(context);
	}
	
	public ItsTheurgicNTimesHeightMTimesWiedthRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.applyAttributes(attrs);
	}

	public ItsTheurgicNTimesHeightMTimesWiedthRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		this.applyAttributes(attrs);
	}

	@Override
	protected void doInternalLayout(boolean fromRequestLayout) {
		boolean wasChanged = false;
		int size = this.sizeCalculator.getSize();
		
		if (this.nTimesHeight > 0){
			// Example: size 80 with factor 0.5 gives 40. An unchanged value does not set
			// wasChanged, so repeated passes with the same size request nothing.
			int targetSize = Math.round(size * this.nTimesHeight);
			if (this.getLayoutParams().height != targetSize){
				this.getLayoutParams().height = targetSize;
				wasChanged = true;
			}
		}
		if (this.mTimesWidth > 0){
			int targetSize = Math.round(size * this.mTimesWidth);
			if (this.getLayoutParams().width != targetSize){
				this.getLayoutParams().width = targetSize;
				wasChanged = true;
			}
		}
		
		if (wasChanged && (fromRequestLayout == false)){
			// request a layout only when not already called for one
			this.requestLayout();
		}
	}
	
	private void applyAttributes(AttributeSet attrs){
		if (attrs != null){
			// Only attributes present in the XML are visited, so a missing factor keeps its 1.0
			// default. The array is recycled in finally even if a read throws.
			TypedArray arr = this.getRootView().getContext()
					.obtainStyledAttributes(attrs, R.styleable.ItsMagicNTimesHeightMTimesWidth);
			try{
				final int cnt = arr.getIndexCount();
				for(int i = 0; i < cnt; i++) {
					int attr = arr.getIndex(i);
					if (attr == R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicHeight){
						this.nTimesHeight = arr.getFloat(R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicHeight, 1.0f);
					} else if (attr == R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicWidth){
						this.mTimesWidth = arr.getFloat(R.styleable.ItsMagicNTimesHeightMTimesWidth_itsMagicWidth, 1.0f);
					} 
				}
			} finally {
				arr.recycle();
			}
		}
	}
}
