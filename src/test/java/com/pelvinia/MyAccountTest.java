/*
 * Signs a user in against the backend, opens My account from the home screen's menu, and drives
 * each setting through the UI: profile name and picture from gallery or camera, password, PayPal
 * id, payment method, notifications and Facebook. Each result is then read back from the backend.
 * The helpers open, press, snackbar and profile share the userId, controller and activity fields,
 * and turnWhileAnswering replaces the activity when it recreates it. A test must fill these
 * fields, through open or directly, before pressing anything. Native graphics mode makes bitmaps
 * really encode and decode, so picture sizes can be compared.
 */
package com.pelvinia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.MyAccountActivity;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.webservices.VolleySetup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account from the home menu, each of its settings reaching the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountTest {

    /**
     * Set by open from signIn. It is used to read the profile and to compare with a later signIn
     * after the password changes.
     */
    private String userId;
    /**
     * Kept so tests can drive lifecycle steps and recreation; activity below is replaced each time
     * the controller recreates.
     */
    private ActivityController<MyAccountActivity> controller;
    private MyAccountActivity activity;

    /**
     * Clears the test Facebook account and logs out, so the Facebook connection test leaves no
     * account behind for the next test.
     */
    @After
    public void signOutOfFacebook() {
        LoginManager.setAccountForTest(null, null);
        LoginManager.getInstance().logOut();
    }

    @Test
    public void updatingTheProfileUploadsTheGalleryPicture() throws Exception {
        // A blank name is rejected before the picture step; a valid name is then set so that the
        // final Done saves both name and picture.
        open(Backend.register("Test User"));
        press(R.id.my_account_relUpdateProfile);
        EditText name = activity.findViewById(R.id.update_profile_etFullName);
        Backend.waitFor(() -> name.getText().toString().equals("Test User"));
        name.setText(" ");
        press(R.id.update_profile_tvDone);
        assertEquals(activity.getString(R.string.val_please_enter_full_name), name.getError().toString());
        name.setText("Pictured User");

        // Entry 1 of the picture dialog is the gallery. Its result is a file URI in the cache
        // directory holding the PNG bytes.
        ShadowActivity.IntentForResult gallery = choosePicture(1, R.string.photo_from_gallery);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        byte[] image = picture(30);
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), image);
        // receiveResult hands the result to the activity as if the gallery had returned it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertPreviewedAndUploaded(image);
        assertEquals("Pictured User", profile().getString("fullname"));
    }

    @Test
    public void updatingTheProfileUploadsTheCameraPicture() throws Exception {
        open(Backend.register("Test User"));
        press(R.id.my_account_relUpdateProfile);
        // A visible parent layout marks the profile screen as loaded.
        Backend.waitFor(() -> activity.findViewById(R.id.update_profile_relParent).getVisibility() == View.VISIBLE);

        // Android refuses the camera to an app that declares the CAMERA permission without holding it.
        String[] requested = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Fails only when CAMERA is both declared and not granted; not declaring it at all passes.
        assertFalse(Arrays.asList(requested).contains(Manifest.permission.CAMERA)
                && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        Intent camera = choosePicture(0, R.string.photo_from_camera).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // As Android does for an app targeting 24 or later: a file:// URI may not leave the app.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI means the picture below must be written through the content resolver, not
        // as a plain file.
        assertEquals("content", output.getScheme());
        // The camera app covers this one, which is stopped and its state saved, then restarted.
        controller.pause().stop().saveInstanceState(new Bundle());
        // The picture is written while the activity is stopped, as a camera app would do.
        byte[] image = picture(40);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(image);
        }
        controller.restart();
        // The result carries no data, so the activity has to read the picture from the URI it
        // passed as output.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The result arrives between restart and resume, the order Android uses when returning to
        // an activity.
        controller.resume();
        assertPreviewedAndUploaded(image);
    }

    /** Taps the picture, then an entry of the choice dialog; returns the activity it starts. */
    private ShadowActivity.IntentForResult choosePicture(int position, int entry) throws Exception {
        press(R.id.update_profile_ivTakePic);
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry's label is checked before clicking, so a reordered dialog fails here rather
        // than starting the wrong activity.
        assertEquals(activity.getString(entry), entries.getAdapter().getItem(position));
        // A null view still makes the list call its item listener for that position.
        entries.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A square picture of the given size, as PNG bytes. */
    private static byte[] picture(int size) {
        // A solid red square is encoded as PNG, which is lossless and ignores the quality value,
        // so the uploaded file can be compared byte for byte with these bytes.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Compares only the preview's width with the decoded picture's width. It then saves, fetches
     * the uploaded file from the server and checks that it equals the original bytes exactly.
     */
    private void assertPreviewedAndUploaded(byte[] image) throws Exception {
        ImageView preview = activity.findViewById(R.id.update_profile_ivProfilePic);
        int size = BitmapFactory.decodeByteArray(image, 0, image.length).getWidth();
        assertEquals(size, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        press(R.id.update_profile_tvDone);
        Backend.waitFor(() -> "Profile updated.".equals(snackbar()));
        String url = profile().getString("profile_image");
        // The upload URL must start with server.base.url with /web/v1/user/ swapped for /files/;
        // the URL itself is the failure message.
        assertTrue(url, url.startsWith(System.getProperty("server.base.url").replace("/web/v1/user/", "/files/")));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void changingThePasswordMakesTheNewOneSignIn() throws Exception {
        // A mismatched confirmation is rejected locally first. Then the matching one is sent, and
        // signing in with the new password must return the same user id.
        String email = Backend.register("Test User");
        open(email);
        press(R.id.my_account_relChangePassword);
        ((EditText) activity.findViewById(R.id.change_password_etOldPassword)).setText("secret1");
        ((EditText) activity.findViewById(R.id.change_password_etNewPassword)).setText("secret77");
        EditText confirm = activity.findViewById(R.id.change_password_etConfirmPassword);
        confirm.setText("secret78");
        press(R.id.change_password_tvDone);
        assertEquals(activity.getString(R.string.val_please_password_and_confirm_password_does_not_match),
                confirm.getError().toString());
        confirm.setText("secret77");
        press(R.id.change_password_tvDone);
        Backend.waitFor(() -> "Password changed.".equals(snackbar()));
        assertEquals(userId, Backend.signIn(email, "secret77"));
    }

    @Test
    public void payPalIdPaymentMethodNotificationsAndFacebookAreSaved() throws Exception {
        open(Backend.register("Test User"));
        press(R.id.my_account_relConfigurePaypal);
        EditText payPal = activity.findViewById(R.id.configure_paypal_etPaypalId);
        Backend.waitFor(() -> activity.findViewById(R.id.configure_paypal_relParent).getVisibility() == View.VISIBLE);
        payPal.setText("me@paypal.example");
        press(R.id.configure_paypal_tvDone);
        Backend.waitFor(() -> "PayPal account saved.".equals(snackbar()));
        assertEquals("me@paypal.example", profile().getString("paypal_id"));

        // Waits until the payment method row can be found before pressing it.
        Backend.waitFor(() -> activity.findViewById(R.id.my_account_relChangePaymentMenthod) != null);
        press(R.id.my_account_relChangePaymentMenthod);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.custom_choose_quantity_lv_range);
        // Position 2 of the choice list must be Cheque, which both the label and the backend's
        // stored choice confirm below.
        methods.performItemClick(null, 2, 2);
        Backend.waitFor(() -> "Payment method set to Cheque.".equals(snackbar()));
        assertEquals("Cheque", ((TextView) activity.findViewById(R.id.my_account_tvPaymentMethod)).getText().toString());
        // The backend's paymentmethod call, given the user id and its encoded form, reports the
        // saved choice under selected.
        assertEquals("Cheque", Backend.post("paymentmethod", "user_id", userId,
                "encrypted_data", AppConstants.encode(userId)).getString("selected"));

        View notifications = activity.findViewById(R.id.my_account_sbNotification);
        notifications.performClick();                                       // on, as the backend has it
        // Each tap waits for the local flag to flip. Only the final off state is checked on the
        // backend, as n.
        Backend.waitFor(AppConstants::isNotificationOn);
        notifications.performClick();
        Backend.waitFor(() -> !AppConstants.isNotificationOn());
        assertEquals("n", profile().getString("push_notification_on"));

        // setAccountForTest gives LoginManager an account before the connect row is pressed; the
        // @After method clears it again.
        LoginManager.setAccountForTest("fb-7700", "Test User");
        press(R.id.my_account_relConnectFacebook);
        assertEquals(activity.getString(R.string.my_account_connected_with_facebook),
                ((TextView) activity.findViewById(R.id.my_account_tvConnectFacebook)).getText().toString());
    }

    @Test
    public void answersComingAfterTheScreenTurnedAreLeftToTheNewScreen() throws Exception {
        String email = Backend.register("Test User");
        open(email);
        press(R.id.my_account_relChangePassword);
        ((EditText) activity.findViewById(R.id.change_password_etOldPassword)).setText("secret1");
        ((EditText) activity.findViewById(R.id.change_password_etNewPassword)).setText("secret77");
        ((EditText) activity.findViewById(R.id.change_password_etConfirmPassword)).setText("secret77");
        turnWhileAnswering(R.id.change_password_tvDone);
        assertEquals(userId, Backend.signIn(email, "secret77"));

        // From here press and the waits work on the recreated activity held in the field.
        press(R.id.my_account_relConfigurePaypal);
        Backend.waitFor(() -> activity.findViewById(R.id.configure_paypal_relParent).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.configure_paypal_etPaypalId)).setText("me@paypal.example");
        turnWhileAnswering(R.id.configure_paypal_tvDone);
        assertEquals("me@paypal.example", profile().getString("paypal_id"));
    }

    @Test
    public void refusalsComingAfterTheScreenTurnedAreLeftToTheNewScreen() throws Exception {
        // Saves user 2 straight into the preferences as the signed-in user, without going through
        // signIn.
        AppConstants.saveUserPreference("2", "dave@example.com", "Dave Deactivated", "");   // deactivated
        // Stopping the queue before setup holds back whatever the screen asks for on creation
        // until turnWhileAnswering starts the queue again.
        VolleySetup.getRequestQueue().stop();
        controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        activity = controller.get();
        turnWhileAnswering(R.id.my_account_relUpdateProfile);
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The recreated screen must go to login with isShowUserDeactivationMessage set to true.
        assertTrue(next.getBooleanExtra("isShowUserDeactivationMessage", false));
    }

    /** Taps a view, and the screen turns before the backend answers. */
    private void turnWhileAnswering(int id) throws Exception {
        // With the queue stopped, the request waits until after recreate. Starting the queue again
        // then lets the answer reach the new activity.
        VolleySetup.getRequestQueue().stop();
        press(id);
        controller.recreate();
        activity = controller.get();
        VolleySetup.getRequestQueue().start();
        Backend.settle(500);
    }

    private void open(String email) throws Exception {
        // Signs in with secret1, the password the tests expect register to have set.
        userId = Backend.signIn(email, "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_my_account);
        controller = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        activity = controller.get();
        // PayPal shown as the payment method marks the account data as loaded.
        Backend.waitFor(() -> "PayPal".equals(
                ((TextView) activity.findViewById(R.id.my_account_tvPaymentMethod)).getText().toString()));
    }

    /** Taps a view; the screens act when its press animation ends. */
    private void press(int id) throws Exception {
        activity.findViewById(id).performClick();
        Backend.settle(300);
    }

    private String snackbar() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null while no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    private JSONObject profile() throws Exception {
        // Reads the profile afresh from getuserprofile, passing the user id and its encoded form,
        // and returns its User object.
        return Backend.post("getuserprofile", "user_id", userId, "encrypted_data", AppConstants.encode(userId))
                .getJSONObject("User");
    }
}
