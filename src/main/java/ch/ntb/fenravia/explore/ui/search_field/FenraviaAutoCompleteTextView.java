/*
 * Autocomplete field that records whether its suggestion drop-down is open by tracking each show
 * and dismiss call. The flag is set after the superclass call returns, so it reflects the last
 * request made through these two methods.
 */
package ch.ntb.fenravia.explore.ui.search_field;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class FenraviaAutoCompleteTextView extends AutoCompleteTextView {

	public FenraviaAutoCompleteTextView(Context context) {
		super(context);
	}

	public FenraviaAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FenraviaAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * False until showDropDown runs; only the two overrides below change it.
	 */
	private boolean dropDownVisible = false;
	
	@Override
	public void dismissDropDown() {
		super.dismissDropDown();
		dropDownVisible = false;
	}

	@Override
	public void showDropDown() {
		super.showDropDown();
		dropDownVisible = true;
	}

	public boolean isDropDownVisible(){
		return dropDownVisible;
	}
}
