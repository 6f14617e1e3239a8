/*
 * Signs a user in with either email and password or Facebook, posting to a web service through a
 * shared Volley queue while a progress dialog is shown. A successful reply's "User" object is
 * stored through AppConstants (notification setting, subscription flag, user details), then
 * MainActivity opens and this screen finishes. For Facebook, the SDK hands its login result back
 * through onActivityResult to a callback registered in onCreate. That callback fetches the profile
 * with a Graph "me" request, keeps the id and name in fields, and asks the server whether the id
 * is known; unknown ids go to CompleteProfileActivity. The sign-up and forgot-password links play
 * a press animation whose end opens the next screen, and a successful registration result prefills
 * the login fields.
 */
package com.pelvinia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelvinia.R;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.AppController;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick switch handles the four views wired in
 * initializeComponents.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    AccessTokenTracker accessTokenTracker;
    /**
     * Created in onCreate before initializeFacebook registers the login callback on it.
     * onActivityResult passes every result here so the SDK can call onSuccess, onCancel or
     * onError.
     */
    CallbackManager callbackManager;
    /**
     * Request code used when starting RegistrationActivity; onActivityResult reads the returned
     * email and password only for this code.
     */
    private static final int REQUEST_FOR_REGISTRATION = 291;
    String facebook_profile_data="";
    String Batch_Requests="";
    /**
     * Rebuilt by prepareAnim on each link tap, so its listener carries the id of the view just
     * tapped.
     */
    private Animation pressAnimation;
    private Animation shakeAnim;
    private TextView tvNewHereSignUp;
    private TextView tvForgotPassword;
    private EditText etEmail;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnLoginWithFacebook;
    private RequestQueue mQueue;
    private Context mContext;

    private LoginManager loginManager;

    /**
     * Anchor for both snackbar helpers, looked up in initializeComponents; no snackbar can be
     * shown before that lookup has run.
     */
    private View coordinatorLayoutView;
    private MyProgressDialog mProgress;

    /**
     * Keys of the POST form fields sent by login and checkFbUser.
     */
    private static final String PASSWORD = "password";
    private static final String EMAIL_ID = "email_id";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_TYPE = "device_type";
    private static final String FORGOT_EMAIL_ID = "email_id";
    ProfileTracker profileTracker;
    private static final int FACEBOOK_SIGN_IN = 64206;
    private static final List<String> PERMISSIONS = new ArrayList<String>() {
        {
            add("user_friends");
            add("public_profile");
            add("email");
            add("user_birthday");
        }
    };
    /**
     * Set by the Graph callback and read again by checkFbUserSuccessListener when the server
     * reports no matching account.
     */
    private String fbId="";
    private String fullName="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        mQueue = VolleySetup.getRequestQueue();
        // The SDK is initialised before the callback manager is created and before
        // initializeFacebook registers on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        initializeComponents();
        initializeFacebook();
        // The launching intent may set this flag to show the deactivation notice; it defaults to
        // false when absent. This runs after initializeComponents because the snackbar needs
        // coordinatorLayoutView.
        boolean isShowUserDeactivationMessage = getIntent().getBooleanExtra("isShowUserDeactivationMessage",false);
        if(isShowUserDeactivationMessage)
        {
            showSnackBarForLong(getString(R.string.account_deactivation_message));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only on create, so returning here after a login was
        // recorded closes this screen.
        if(AppConstants.isUserLoggedIn())
        {
            finish();
        }
    }

    private void initializeFacebook() {
        AccessToken.getCurrentAccessToken();
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        AccessToken.getCurrentAccessToken();
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        // Registers on the LoginManager singleton. Results reach this callback only because
        // onActivityResult forwards them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AppConstants.LOG_ERROR("success_fb  : ");
                        AccessToken accessToken = loginResult.getAccessToken();
                        // Builds a Graph "me" request with the new token. executeAsync below
                        // starts it, and onCompleted runs later with the profile JSON.
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        AppConstants.LOG_ERROR("email  : " +object.optString("email"));
                                        AppConstants.LOG_ERROR("name  : " +object.optString("name"));
                                        AppConstants.LOG_ERROR("fb_id  : " +object.optString("id"));
                                        // optString gives an empty string for a missing key, so
                                        // fbId and fullName hold text rather than null.
                                        fbId = ""+object.optString("id");
                                        fullName =""+object.optString("name");
                                        // Connectivity is checked again here because the profile
                                        // fetch completes some time after the button tap.
                                        if (AppConstants.isConnectedToInternet(mContext)) {
                                            checkFbUser(fbId);
                                        } else {
                                            showSnackBarForLong(getString(R.string.network_issue));
                                        }
                                    }
                                });

                        request.executeAsync();
                    }
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(mContext, "Error while login with Facebook", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void initializeComponents() {
        etEmail = (EditText) findViewById(R.id.activity_login_etEmailAddress);
        etPassword = (EditText) findViewById(R.id.activity_login_etPassword);
        tvNewHereSignUp = (TextView) findViewById(R.id.activity_login_tvNewHere);
        tvForgotPassword = (TextView) findViewById(R.id.activity_login_tvForgotPassword);
        btnLoginWithFacebook = (Button) findViewById(R.id.activity_login_btnSignInWithFacebook);
        btnLogin = (Button) findViewById(R.id.activity_login_btnSubmit);
        tvNewHereSignUp.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnLoginWithFacebook.setOnClickListener(this);
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean ret = false;
        try {
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(event);

            // Hide the keyboard when a touch ends outside the focused text field
            if (view instanceof EditText) {
                // Focus is read again after dispatch because the touch may have moved it. The
                // bounds tested are those of the view focused now.
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the view's parent coordinates: raw position
                // minus the view's screen position plus its left or top. Example: a view at screen
                // x 100 with left 20 and a touch at raw x 50 gives x = 50 + 20 - 100 = -30, which
                // is below left 20, so the touch counts as outside.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // Only the finger-up event is tested. The point is outside when x falls outside
                // [left, right) or y outside [top, bottom].
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                        .getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            Log.e("dispatchevent", ex.toString());
        }
        return ret;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.activity_login_tvNewHere:
            {
                // The links don't navigate directly. prepareAnim attaches a listener that opens
                // the next screen when the push-in animation ends, and the next line starts that
                // animation on the tapped view.
                prepareAnim(v.getId());
                findViewById(v.getId()).startAnimation(pressAnimation);
            }
            break;
            case R.id.activity_login_tvForgotPassword:
            {
                prepareAnim(v.getId());
                findViewById(v.getId()).startAnimation(pressAnimation);
            }
            break;
            case R.id.activity_login_btnSubmit:
            {
                doValidate();
            }
            break;
            case R.id.activity_login_btnSignInWithFacebook:
            {
                if (AppConstants.isConnectedToInternet(mContext)) {
                    // Any current Facebook token is logged out first, so each tap starts a new
                    // login. Only public_profile and user_friends are requested here.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","user_friends"));
                } else {
                    showSnackBarForLong(getString(R.string.network_issue));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks in order: email empty, email format, then password empty. It stops at the first
     * failure, shaking that field, setting its error and focusing it. login runs only when every
     * check passes and a network is present.
     */
    private void doValidate() {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (email.equals("")) {
            shakeView(etEmail);
            etEmail.setError(getResources().getString(R.string.val_email_null));
            etEmail.requestFocus();
        } else if (!AppConstants.validateEmail(email)) {
            shakeView(etEmail);
            etEmail.setError(getResources().getString(R.string.val_email));
            etEmail.requestFocus();
        } else if (password.equals("")) {
            shakeView(etPassword);
            // Clears the field so input that was only whitespace, trimmed to empty above, doesn't
            // stay behind.
            etPassword.setText("");
            etPassword.setError(getResources().getString(R.string.val_please_enter_password));
            etPassword.requestFocus();
        }else {
                if (AppConstants.isConnectedToInternet(mContext)) {
                    login(email, password);
                } else {
                    showSnackBarForLong(getString(R.string.network_issue));
                }
            }
    }

    private void shakeView(View v) {
        v.startAnimation(shakeAnim);
    }
    /**
     * Started for a result so onActivityResult can prefill the form with the new account's
     * credentials.
     */
    private void startRegistrationActivity() {
        Intent intent = new Intent(mContext, RegistrationActivity.class);
        startActivityForResult(intent, REQUEST_FOR_REGISTRATION);
    }

    /**
     * Builds a form POST whose getParams Volley calls when it sends the request, not now. The
     * dialog is shown before queueing, and whichever listener runs closes it.
     */
    private void login(final String email, final String password) {
        final VolleyStringRequest loginRequest = new VolleyStringRequest(
                Request.Method.POST,
                Webservices.LOGIN,
                loginSuccessLisner(),
                loginErrorLisner()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(EMAIL_ID, email);
                    params.put(PASSWORD, password);
                    params.put(DEVICE_TYPE, "A");
                    // The device id comes from shared preferences and is an empty string when it
                    // was never stored.
                    params.put(DEVICE_ID, AppController.prefs.getString("DEVICE_ID", ""));
                    params.put("encrypted_data", "" + AppConstants.encode("0"));
                    params.put("timezone_string", "" + AppConstants.getCurrentTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        showProgress();
        mQueue.add(loginRequest);
    }


    /**
     * Same request shape as login, with the Facebook id in place of email and password. It uses
     * its own success listener but shares loginErrorLisner.
     */
    private void checkFbUser(final String fbId) {
        final VolleyStringRequest loginRequest = new VolleyStringRequest(
                Request.Method.POST,
                Webservices.CHECK_FB_USER,
                checkFbUserSuccessListener(),
                loginErrorLisner()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("id", fbId);
                    params.put(DEVICE_TYPE, "A");
                    params.put(DEVICE_ID, AppController.prefs.getString("DEVICE_ID", ""));
                    params.put("encrypted_data", "" + AppConstants.encode("0"));
                    params.put("timezone_string", "" + AppConstants.getCurrentTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        showProgress();
        mQueue.add(loginRequest);
    }



    /**
     * Closes the dialog first, then parses the reply. Required User keys are read with getString,
     * so a missing one throws JSONException, which is only printed, and the user stays on this
     * screen.
     */
    private Response.Listener<String> loginSuccessLisner() {
        return new Response.Listener<String>() {

            private String responseMessage="";
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject jsonUser = jsonObject.getJSONObject("User");
                        String userId = jsonUser.getString("user_id");
                        String fullName = jsonUser.getString("fullname");
                        String profileImage = jsonUser.getString("profile_image");
                        String email = jsonUser.getString("email_id");
                        // Any case of "y" turns notifications on, and any other value turns them
                        // off. This key must be present.
                        if(jsonUser.getString("push_notification_on").equalsIgnoreCase("y"))
                        {
                            AppConstants.saveNotificationSettings(true);
                        }
                        else
                        {
                            AppConstants.saveNotificationSettings(false);
                        }
                        // optString returns an empty string when is_subscribed is missing, which
                        // doesn't equal "y", so an absent flag means not subscribed.
                        if((""+jsonUser.optString("is_subscribed")).equalsIgnoreCase("y"))
                        {
                            AppConstants.setIsUserSubscribedToAnyPlan(true);
                        }
                        else
                        {
                            AppConstants.setIsUserSubscribedToAnyPlan(false);
                        }
                        // The user details are stored before goToHomeScreen starts MainActivity.
                        AppConstants.saveUserPreference(userId, email, fullName, profileImage);
                        goToHomeScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * is_exist is required. When true, the reply follows the same path as password login. When
     * false, the Facebook id and name go to CompleteProfileActivity, and this screen stays open.
     */
    private Response.Listener<String> checkFbUserSuccessListener() {
        return new Response.Listener<String>() {

            private String responseMessage="";
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        boolean isExist = jsonObject.getBoolean("is_exist");
                        if(isExist)
                        {
                            JSONObject jsonUser = jsonObject.getJSONObject("User");
                            String userId = jsonUser.getString("user_id");
                            String fullName = jsonUser.getString("fullname");
                            String profileImage = jsonUser.getString("profile_image");
                            String email = jsonUser.getString("email_id");
                            if(jsonUser.getString("push_notification_on").equalsIgnoreCase("y"))
                            {
                                AppConstants.saveNotificationSettings(true);
                            }
                            else
                            {
                                AppConstants.saveNotificationSettings(false);
                            }
                            if((""+jsonUser.optString("is_subscribed")).equalsIgnoreCase("y"))
                            {
                                AppConstants.setIsUserSubscribedToAnyPlan(true);
                            }
                            else
                            {
                                AppConstants.setIsUserSubscribedToAnyPlan(false);
                            }
                            AppConstants.saveUserPreference(userId, email, fullName, profileImage);
                            goToHomeScreen();
                        }
                        else
                        {
                            // These are the activity fields filled by the Graph callback, because
                            // the local fullName above exists only inside the if block.
                            goToCompleteProfileScreen(fbId,fullName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void goToCompleteProfileScreen(String fbId, String fullName) {
        Intent intent = new Intent(mContext,CompleteProfileActivity.class);
        // Concatenating with "" turns a null into the text "null" rather than passing null as the
        // extra.
        intent.putExtra("fbId",""+fbId);
        intent.putExtra("fullName",""+fullName);
        startActivity(intent);
    }

    private Response.ErrorListener loginErrorLisner() {
        // Shared by both requests: shows the Volley error message in a short snackbar and closes
        // the progress dialog.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConstants.LOG_ERROR(error.getMessage());
                showSnackBar(error.getMessage());
                stopProgress();
            }
        };
    }

    private void showProgress() {
        // Each call replaces mProgress with a new dialog, so stopProgress can only cancel the most
        // recent one.
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        // The null and isShowing checks make this a no-op when no dialog was opened or it has
        // already closed.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    private void showSnackBar(String message) {
        // The snackbar text is recoloured white; showSnackBarForLong below is identical except for
        // the longer duration.
        Snackbar snackbar = Snackbar
                .make(coordinatorLayoutView, message, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void showSnackBarForLong(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void setEmailAndPassword(String email, String password) {
        // Called only with the registration result. The "" prefix makes a null show as "null"
        // text.
        etEmail.setText(""+email);
        etPassword.setText(""+password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first; that is how the login started
        // in onClick reaches the callback registered in initializeFacebook. Registration results
        // are then picked out by request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_FOR_REGISTRATION)
        {
            if(resultCode == RESULT_OK)
            {
                if(data!=null)
                {
                    // Read only for RESULT_OK with non-null data. A missing extra becomes the text
                    // "null" through concatenation.
                    String email = ""+data.getStringExtra("email");
                    String password = ""+data.getStringExtra("password");
                    setEmailAndPassword(email,password);
                }
            }
        }
    }

    private void prepareAnim(final int viewId) {
        // A new push_in animation is loaded on each tap with viewId bound into its listener. When
        // it ends, the forgot-password link opens ForgotPasswordActivity and the sign-up link
        // opens registration for a result. Any other id does nothing.
        pressAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_in);
        pressAnimation.setAnimationListener(new Animation.AnimationListener() {
            Intent intent;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (viewId == R.id.activity_login_tvForgotPassword) {
                    Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
                    startActivity(intent);
                }
                else if (viewId == R.id.activity_login_tvNewHere) {
                    startRegistrationActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void goToHomeScreen() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so going back from MainActivity
        // doesn't return here.
        finish();
    }
}
