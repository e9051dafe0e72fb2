/*
 * Reuses its parent's website screen, setting needsGeolocation to true after the parent's onCreate
 * has run.
 */
package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;

public class WebsiteWithPermissionActivity extends WebsiteActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.needsGeolocation = true;
	}

}
