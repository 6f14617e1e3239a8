/*
 * Exercises email login on LoginActivity through its views. A wrong password brings the server's
 * refusal up in a snackbar and saves no user; the right password then saves user id 1, starts the
 * home screen and finishes the login screen. A second test checks the field checks in order (empty
 * email, malformed email, blank password), each leaving an error on its field and starting
 * nothing.
 */
package com.pelvinia;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email login on the login screen, its field checks and a refusal from the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The text of the snackbar the activity shows, or null. */
    static String snackbar(Activity activity) {
        // Looks up the snackbar_text id anywhere in the decor view, so it finds a snackbar
        // whatever layout it was attached to; null means none is showing.
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void refusalShownThenLoginSavesUserAndOpensHome() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_etEmailAddress)).setText("alice@example.com");
        EditText password = login.findViewById(R.id.activity_login_etPassword);
        password.setText("wrong-password");
        login.findViewById(R.id.activity_login_btnSubmit).performClick();
        // The refusal arrives after the click returns, so the test waits for the snackbar instead
        // of reading it at once.
        Backend.waitFor(() -> snackbar(login) != null);
        assertEquals("Invalid email or password.", snackbar(login));
        assertFalse(AppConstants.isUserLoggedIn());

        // Only the password changes, so the second submit must succeed on the same screen after a
        // refusal.
        password.setText("secret1");
        login.findViewById(R.id.activity_login_btnSubmit).performClick();
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", AppConstants.getCurrentLoggedInUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fieldChecks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.activity_login_etEmailAddress);
        EditText password = login.findViewById(R.id.activity_login_etPassword);
        login.findViewById(R.id.activity_login_btnSubmit).performClick();
        // Concatenating with an empty string turns a null error into the text null, so a missing
        // error fails the comparison instead of throwing.
        assertEquals(login.getString(R.string.val_email_null), "" + email.getError());
        email.setText("alice@example");
        login.findViewById(R.id.activity_login_btnSubmit).performClick();
        assertEquals(login.getString(R.string.val_email), "" + email.getError());
        email.setText("alice@example.com");
        // Whitespace alone must count as no password.
        password.setText("   ");
        login.findViewById(R.id.activity_login_btnSubmit).performClick();
        assertEquals(login.getString(R.string.val_please_enter_password), "" + password.getError());
        // After the pause, neither a started activity nor a snackbar may appear, which shows that
        // no failed check sent a request.
        Backend.settle(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(snackbar(login));
    }
}
