/*
 * A list view that reads two background colors, two text colors and the open/close indicator
 * drawable names from the List styleable XML attributes, then exposes them through getters for the
 * activity to copy. Only the constructors that take an AttributeSet read them. With the
 * context-only constructor, or with attrs set to null, the colors stay 0 and the names stay null.
 */
package ch.ntb.fenravia.explore.ui.tour_tip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import ch.ntb.fenravia.explore.R;

public class TwoColorExpandableListView extends ExpandableListView
{
	private int backgroundColor1;
	private int backgroundColor2;
	private int textColor1;
	private int textColor2;

	private String drawableIndicatorOpenIDName;
	private String drawableIndicatorCloseIDName;

	public TwoColorExpandableListView(Context context, AttributeSet attrs,
	                                  int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public TwoColorExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
	}

	public TwoColorExpandableListView(Context context)
	{
		super(context);
	}

	private void applyAttributes(AttributeSet attrs)
	{
		if (attrs != null)
		{
			View rootView = getRootView();
			Context context = rootView.getContext();
			// At construction the view has no parent, so this is the view's own context.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.List);

			try
			{
				int count = typedArray.getIndexCount();
				// Attributes absent from the XML are never visited, so their fields stay 0 or null
				// rather than taking the fallback passed to getColor.
				for (int i = 0; i < count; i++)
				{
					int attr = typedArray.getIndex(i);
					if (attr == R.styleable.List_backgroundColor1)
					{
						// The background fallback is opaque black and the text fallback, below, is
						// opaque white.
						backgroundColor1 = typedArray.getColor(R.styleable.List_backgroundColor1, 0xFF000000);
					} else if (attr == R.styleable.List_backgroundColor2)
					{
						backgroundColor2 = typedArray.getColor(R.styleable.List_backgroundColor2, 0xFF000000);
					} else if (attr == R.styleable.List_IndicatorOpen)
					{
						drawableIndicatorOpenIDName = typedArray.getString(R.styleable.List_IndicatorOpen);
					} else if (attr == R.styleable.List_IndicatorClose)
					{
						drawableIndicatorCloseIDName = typedArray.getString(R.styleable.List_IndicatorClose);
					} else if (attr == R.styleable.List_textColor1)
					{
						textColor1 = typedArray.getColor(R.styleable.List_textColor1, 0xFFFFFFFF);
					} else if (attr == R.styleable.List_textColor2)
					{
						textColor2 = typedArray.getColor(R.styleable.List_textColor2, 0xFFFFFFFF);
					}
				}
			} finally
			{
				// Recycling in finally returns the typed array even if reading an attribute
				// throws.
				typedArray.recycle();
			}
		}
	}

	public int getBackgroundColor1()
	{
		return backgroundColor1;
	}

	public int getBackgroundColor2()
	{
		return backgroundColor2;
	}

	public int getTextColor1()
	{
		return textColor1;
	}

	public int getTextColor2()
	{
		return textColor2;
	}

	public String getDrawableIndicatorOpenIDName()
	{
		return drawableIndicatorOpenIDName;
	}

	public String getDrawableIndicatorCloseIDName()
	{
		return drawableIndicatorCloseIDName;
	}
}
