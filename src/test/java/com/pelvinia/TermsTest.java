/*
 * Signs in, opens the terms page from the home menu by building it from the intent the menu click
 * started, and waits for the text to load. It then checks that the parent layout is visible and
 * that the text starts with its heading and contains a known sentence.
 */
package com.pelvinia;

import android.view.View;
import android.widget.TextView;

import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.TermsAndConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms page. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void showsTheTermsText() throws Exception {
        Backend.signIn("alice@example.com", "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_terms_and_conditions);
        TermsAndConditionActivity screen = Robolectric.buildActivity(TermsAndConditionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView text = screen.findViewById(R.id.about_us_tvTextHtml);
        // The text view stays empty until the content arrives, so the checks run only once it has
        // text.
        Backend.waitFor(() -> text.getText().length() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.about_us_linParent).getVisibility());
        // The shown text is passed as the message, so a failing check prints what was displayed.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Terms and Conditions")
                && text.getText().toString().contains("Each day has one draw at the draw time."));
    }
}
