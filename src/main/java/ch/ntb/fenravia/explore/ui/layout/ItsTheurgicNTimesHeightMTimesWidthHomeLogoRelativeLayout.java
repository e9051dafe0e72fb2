/*
 * Sizes this layout as multiples of the calculated size, using height and width factors read from
 * XML. Each child first gets the plain calculated size as its width. An ImageView child whose
 * current width is positive then takes the layout's new height and width instead. A relayout is
 * requested only when the caller passes true.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import ch.ntb.fenravia.explore_layout.R;

public class ItsTheurgicNTimesHeightMTimesWidthHomeLogoRelativeLayout  extends ItsMagicAbstractRelativeLayout{
	
	/**
	 * Height factor, 1.0 unless the attribute is set. At 0 or below the height params are left
	 * alone, and ImageView children take the current measured height instead.
	 */
	private float nTimesHeight = 1.0f;
	private float mTimesWidth = 1.0f;
	
	public ItsTheurgicNTimesHeightMTimesWidthHomeLogoRelativeLayout(Context context) {
		super(context);
	}

	public ItsTheurgicNTimesHeightMTimesWidthHomeLogoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyAttributes(attrs);
	}

	public ItsTheurgicNTimesHeightMTimesWidthHomeLogoRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.applyAttributes(attrs);
	}

	@Override
	protected void doInternalLayout(boolean fromRequestLayout){
		int size = this.sizeCalculator.getSize();
		
		int height = this.getHeight();
		int width = this.getWidth();
		
		if (this.nTimesHeight > 0){
			// Example: size 100 and factor 1.5 give Math.round(150.0) = 150.
			height = Math.round(size * this.nTimesHeight);
			if (this.getLayoutParams().height != height){
				this.getLayoutParams().height = height;
			}
		}
		if (this.mTimesWidth > 0){
			width = Math.round(size * this.mTimesWidth);
			if (this.getLayoutParams().width != width){
				this.getLayoutParams().width = width;
			}
		}
		
		for (int i = 0; i < this.getChildCount(); i++){
			View v = this.getChildAt(i);
			int currentWidth = v.getWidth();
			v.getLayoutParams().width = size;
			
			if (v instanceof ImageView){
				// An ImageView not yet laid out reports width 0, so it keeps only the calculated
				// width set above.
				if (currentWidth > 0){
					v.getLayoutParams().height = height;
					v.getLayoutParams().width = width;
				}
			}
		}
		
		if (fromRequestLayout){
			this.requestLayout();
		}
	}
	
	private void applyAttributes(AttributeSet attrs){
		if (attrs != null){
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
