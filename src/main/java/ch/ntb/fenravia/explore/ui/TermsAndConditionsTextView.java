/*
 * A TextView that fills itself with the raw text file "terms_and_conditions", read through the
 * app-wide resource provider. Each of the three constructors calls init after super, so the text
 * is set however the view is created, whether in code or from a layout.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.explore.context.AppContext;

public class TermsAndConditionsTextView extends TextView
{

	private static final String TERMS_AND_CONDITION_TEXT_FILE = "terms_and_conditions";

	public TermsAndConditionsTextView(Context context)
	{
		super(context);
		init();
	}

	public TermsAndConditionsTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TermsAndConditionsTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		String termsAndCondistionText = getResourceProvider().readRawTextFile(TERMS_AND_CONDITION_TEXT_FILE);
		setText(termsAndCondistionText);
	}

	/**
	 * Protected, so a subclass can supply another provider.
	 */
	protected IResourceProvider getResourceProvider()
	{
		return AppContext.instance().getResourceProvider();
	}
}
