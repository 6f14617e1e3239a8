/*
 * Tests the forgot-password screen reached from the login screen, against the local backend. An
 * unknown address must show the backend's refusal in a snackbar. A known address must show the
 * confirmation that names it.
 */
package com.pelvinia;

import android.content.Intent;
import android.widget.EditText;

import com.pelvinia.activities.ForgotPasswordActivity;
import com.pelvinia.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password from the login screen shows the server's message, or its refusal. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void showsServerMessageAndRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tvForgotPassword).performClick();
        // Runs the main looper so the click's handling finishes before the started intent is read.
        Backend.settle(300);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        EditText email = forgot.findViewById(R.id.forgot_password_etEmailAddress);

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.forgot_password_btnSubmit).performClick();
        // Waits until any snackbar shows, then compares its text with the backend's refusal.
        Backend.waitFor(() -> LoginTest.snackbar(forgot) != null);
        assertEquals("No account uses this email address.", LoginTest.snackbar(forgot));

        email.setText("alice@example.com");
        forgot.findViewById(R.id.forgot_password_btnSubmit).performClick();
        // Waits for the exact confirmation text, since at first LoginTest.snackbar may still
        // return the earlier refusal.
        Backend.waitFor(() -> ("Password reset instructions have been sent to alice@example.com.").equals(LoginTest.snackbar(forgot)));
    }
}
