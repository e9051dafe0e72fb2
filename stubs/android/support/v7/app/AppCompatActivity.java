// Stand-in for android.support.v7.app.AppCompatActivity (Android appcompat-v7, not on Maven Central): a support-v4
// FragmentActivity whose support action bar is the platform action bar (supportInvalidateOptionsMenu comes from
// FragmentActivity).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    /** The action bar of this activity's window, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
