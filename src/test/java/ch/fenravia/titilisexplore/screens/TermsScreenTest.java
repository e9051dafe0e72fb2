/*
 * Follows the terms screen from first launch to reopening. The shown terms text is compared with
 * the raw resource. Back must not leave the screen before acceptance. After AppRun accepts the
 * terms, the acceptance must be written to the preferences file. The screen is then reopened by
 * its command and must show the choice already checked.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.FenraviaPreferences;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsTextView;

@RunWith(RobolectricTestRunner.class)
public class TermsScreenTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    /**
     * Depth-first search from the given view: returns the first TermsAndConditionsTextView in
     * child order, or null if the tree holds none; the loop's instanceof test keeps leaf views
     * from being cast to ViewGroup.
     */
    private static TextView termsText(View v) {
        if (v instanceof TermsAndConditionsTextView) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = termsText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void termsShowTheirTextHoldBackUntilAcceptedSaveTheAnswerAndReopenFromTheirCommand() throws Exception {
        Activity terms = AppRun.launch();
        // With "\\A" as delimiter, next() returns the whole stream as one token; both sides are
        // trimmed, so leading and trailing whitespace does not matter, and try-with-resources
        // closes the scanner and the stream.
        try (InputStream in = terms.getResources().openRawResource(R.raw.terms_and_conditions); Scanner raw = new Scanner(in, "UTF-8")) {
            assertEquals(raw.useDelimiter("\\A").next().trim(), termsText(terms.getWindow().getDecorView()).getText().toString().trim());
        }
        // The accept control must carry this exact label.
        assertEquals("I accept the terms and conditions.", ((TextView) view(terms, "show_website_terms_and_conditions_command")).getText().toString());
        // Back on the screen before acceptance must leave that same activity in front.
        assertSame(terms, AppRun.back());

        Activity home = AppRun.acceptTerms(terms);
        // Preferences are read again from the saved file, not from the live object, so the check
        // shows that the answer was written out.
        String saved = AppContext.instance().getPathProvider().getPreferencesFileInfo().getLocalFileUrl();
        assertTrue(FenraviaPreferences.readFromFile(saved).isTermsAndConditionsAccepted());

        Activity again = AppRun.execute(home, "kFenraviaOpenTermsAndConditionCommand", null);
        assertTrue(again instanceof TermsAndConditionsActivity);
        // When reopened after acceptance, the choice shows as checked.
        assertTrue(((RadioButton) view(again, "checkbox_terms_and_conditions")).isChecked());
        // Unlike before acceptance, back here returns to home.
        assertSame(home, AppRun.back());
    }
}
