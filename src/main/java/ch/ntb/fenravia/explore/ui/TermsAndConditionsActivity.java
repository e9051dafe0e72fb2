/*
 * Shows the terms-and-conditions screen, finding its layout and views by resource name through the
 * resource provider and setting the radio button from the stored acceptance flag. A click on the
 * button flips that stored flag and saves the preferences, and the back key does nothing until the
 * flag is set. onCreate must call findViews before initViews and setViewsOnListeners, because both
 * use the view fields that findViews fills.
 */
package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;

import ch.ntb.fenravia.base.contracts.ITermsAndConditionsActivity;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.context.AppContext;

public class TermsAndConditionsActivity extends BaseActivity implements ITermsAndConditionsActivity
{

	public static final String ACTIVITY_TERMS_AND_CONDITION_LAYOUT = "activity_terms_and_conditions";
	public static final String CHECK_BOX_VIEW = "checkbox_terms_and_conditions";
	public static final String CHECK_BOX_DESCRIPTOR_VIEW = "show_website_terms_and_conditions_command";

	/**
	 * Both stay null until findViews runs in onCreate.
	 */
	private RadioButton checkBox = null;
	private CommandButton acceptText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int layoutId = getResourceProvider().getLayoutRecourceId(ACTIVITY_TERMS_AND_CONDITION_LAYOUT);
		setContentView(layoutId);
		findViews();
		initViews();
		setViewsOnListeners();
	}

	@Override
	public void onBackPressed()
	{
		// While the terms are not accepted, back is swallowed, so the user cannot leave this
		// screen that way.
		if(AppContext.instance().getPreferences().isTermsAndConditionsAccepted())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private void initViews()
	{
		boolean isTermsAndConditionsAccepted = AppContext.instance().getPreferences().isTermsAndConditionsAccepted();
		checkBox.setChecked(isTermsAndConditionsAccepted);
		String terms_and_conditions_accept_text = AppContext.instance().getResourceProvider().getStringR("terms_and_conditions_accept_text");
		// The string is parsed as HTML so that markup in the resource text is shown styled rather
		// than as tags.
		acceptText.setText(Html.fromHtml(terms_and_conditions_accept_text));
	}

	private void findViews()
	{
		int id = getResourceProvider().getIdR(CHECK_BOX_VIEW);
		checkBox = (RadioButton)findViewById(id);
		id = getResourceProvider().getIdR(CHECK_BOX_DESCRIPTOR_VIEW);
		acceptText = (CommandButton)findViewById(id);
	}

	private void setViewsOnListeners()
	{
		checkBox.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View buttonView)
				{
					RadioButton checkBox = (RadioButton) buttonView;
					AppContext appContext = AppContext.instance();
					// The new state comes from the stored flag, not from the button. A plain
					// RadioButton click can only check it, and setChecked below lets it uncheck
					// again: stored false gives checked and true saved, and the next click gives
					// unchecked and false saved.
					boolean isTermsAndConditionsAccepted = appContext.getPreferences().isTermsAndConditionsAccepted();
					FenraviaLog.i("check %b", isTermsAndConditionsAccepted);
					checkBox.setChecked(!isTermsAndConditionsAccepted);
					appContext.getPreferences().setTermsAndConditionsAccepted(!isTermsAndConditionsAccepted);
					appContext.savePreferences();
				}
			}
		);
	}
}
