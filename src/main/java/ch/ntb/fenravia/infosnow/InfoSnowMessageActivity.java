/*
 * Lists the data provider's important messages, rendering each one as HTML in its own inflated
 * item view. onCreate sets the layout found by name. onResume rebuilds the list from scratch each
 * time the activity returns to the foreground, so it shows the messages held at that moment.
 * getActivityOption requests a reload of the data API.
 */
package ch.ntb.fenravia.infosnow;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IImportantMessage;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.ActivityOption;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.IFenraviaActivity;
import ch.ntb.fenravia.explore.ui.BaseActivity;

/**
 * Just shows the messages in a view.
 * 
 *
 */
public class InfoSnowMessageActivity extends BaseActivity implements
		IFenraviaActivity {
	public static final String LAYOUT_RESOURCE_ID = "info_snow_message_activity";
	private static final String LIST_VIEW_LAYOUT_NAME = "info_snow_message_texts_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FenraviaLog.d("onCreate");

		// set the layout resc for displaying
		int layoutId = getResourceProvider().getLayoutRecourceId(
				LAYOUT_RESOURCE_ID);

		this.setContentView(layoutId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext appContext = AppContext.instance();
		IResourceProvider resourceProvider = appContext.getResourceProvider();
		// The container is looked up by resource name; if the layout has no such view, onResume
		// leaves the screen unchanged.
		ViewGroup listView = (ViewGroup) this.findViewById(resourceProvider
				.getIdR(LIST_VIEW_LAYOUT_NAME));

		IDataApiProvider dataApiProvider = AppContext.instance()
				.getDataApiProvider();
		if (listView != null) {
			LayoutInflater vi = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Clearing first stops repeated resumes from appending duplicate items.
			listView.removeAllViews();
			// A null message list leaves the container empty; each message then gets a freshly
			// inflated item added before its text is set.
			if (dataApiProvider.getMessages() != null) {
                for (IImportantMessage message : dataApiProvider
                        .getMessages()) {
                    View v = vi.inflate(resourceProvider
                            .getLayoutRecourceId("info_snow_message_item"), null);
                    listView.addView(v);
                    TextView textView = (TextView) v
                            .findViewById(resourceProvider
                                    .getIdR("info_snow_message_item_text"));
                    // The message text is parsed as HTML, so any tags in it become formatting on
                    // the TextView.
                    textView.setText(Html.fromHtml(message.getText()));
                }
			}
		}
	}
	
	@Override
    public ActivityOption getActivityOption() {
        ActivityOption option = new ActivityOption();
        option.reloadDataApi = true;
        return option;
    }
}
