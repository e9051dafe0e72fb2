/*
 * Forces this layout's width, and every child's width and height, to the calculated size, then
 * requests a new layout. Children are resized only in a pass where the layout's own width differs
 * from that size. Example: a size of 64 gives a layout 64 wide with 64 by 64 children.
 */
package ch.ntb.fenravia.explore.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sets its width and the width and height of its children to the calculated size.
 */
public class ItsMagicVerticalRelativeLayout extends ItsMagicAbstractRelativeLayout{

	public ItsMagicVerticalRelativeLayout(Context context) {
		super(context);
	}
	
	public ItsMagicVerticalRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItsMagicVerticalRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void doInternalLayout(boolean fromRequestLayout) {
		if (this.getLayoutParams() != null){
			int size = this.sizeCalculator.getSize();
			if (size > 0){
				if (this.getLayoutParams().width != size){
					this.getLayoutParams().width = size;
					
					for (int i = 0; i < this.getChildCount(); i++){
						View v = this.getChildAt(i);
						v.getLayoutParams().height = size;
						v.getLayoutParams().width = size;
					}
					
					this.requestLayout();
				}
			}
		}
	}
}
