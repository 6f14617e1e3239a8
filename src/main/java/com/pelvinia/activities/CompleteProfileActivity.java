package com.pelvinia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.AppController;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a Facebook user who has no account yet for what the social sign-up needs, then signs
 * them in like the login screen does.
 */
public class CompleteProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private Toolbar toolBar;
    private MyProgressDialog mProgress;
    private RequestQueue mQueue;
    private Animation shakeAnim;
    private View coordinatorLayoutView;
    private EditText etFullName;
    private EditText etEmail;
    private Button btnDone;
    private String fbId = "";
    private String fullName = "";

    private static final String FULL_NAME = "fullname";
    private static final String EMAIL_ID = "email_id";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_TYPE = "device_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);

        mContext = CompleteProfileActivity.this;
        mQueue = VolleySetup.getRequestQueue();
        fbId = "" + getIntent().getStringExtra("fbId");
        fullName = "" + getIntent().getStringExtra("fullName");
        setUpToolbar();
        initialize();
    }

    public void setUpToolbar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.complete_profile_header));
    }

    private void initialize() {
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        etFullName = (EditText) findViewById(R.id.complete_profile_etFullName);
        etEmail = (EditText) findViewById(R.id.complete_profile_etEmailAddress);
        btnDone = (Button) findViewById(R.id.complete_profile_btnDone);
        etFullName.setText(fullName);
        btnDone.setOnClickListener(this);
        shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dummy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_profile_btnDone:
                doValidate();
                break;
            default:
                break;
        }
    }

    private void doValidate() {
        String name = etFullName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        if (name.equals("")) {
            shakeView(etFullName);
            etFullName.setError(getResources().getString(R.string.val_please_enter_full_name));
            etFullName.requestFocus();
        } else if (email.equals("")) {
            shakeView(etEmail);
            etEmail.setError(getResources().getString(R.string.val_email_null));
            etEmail.requestFocus();
        } else if (!AppConstants.validateEmail(email)) {
            shakeView(etEmail);
            etEmail.setError(getResources().getString(R.string.val_email));
            etEmail.requestFocus();
        } else if (AppConstants.isConnectedToInternet(mContext)) {
            registerSocialUser(name, email);
        } else {
            showSnackBarForLong(getString(R.string.network_issue));
        }
    }

    private void shakeView(View v) {
        v.startAnimation(shakeAnim);
    }

    private void registerSocialUser(final String name, final String email) {
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.REGISTER_SOCIAL_USER,
                registerSocialUserSuccessListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("id", fbId);
                    params.put(FULL_NAME, name);
                    params.put(EMAIL_ID, email);
                    params.put(DEVICE_TYPE, "A");
                    params.put(DEVICE_ID, AppController.prefs.getString("DEVICE_ID", ""));
                    params.put("timezone_string", "" + AppConstants.getCurrentTimeZone());
                    params.put("encrypted_data", "" + AppConstants.encode("0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> registerSocialUserSuccessListener() {
        return new Response.Listener<String>() {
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
                        if (jsonUser.getString("push_notification_on").equalsIgnoreCase("y")) {
                            AppConstants.saveNotificationSettings(true);
                        } else {
                            AppConstants.saveNotificationSettings(false);
                        }
                        if (("" + jsonUser.optString("is_subscribed")).equalsIgnoreCase("y")) {
                            AppConstants.setIsUserSubscribedToAnyPlan(true);
                        } else {
                            AppConstants.setIsUserSubscribedToAnyPlan(false);
                        }
                        AppConstants.saveUserPreference(userId, email, fullName, profileImage);
                        goToHomeScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void goToHomeScreen() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showProgress() {
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppConstants.LOG_ERROR(error.getMessage());
                stopProgress();

                /* user deactivation conditions*/
                if (error.getMessage() != null && error.getMessage().equalsIgnoreCase(getString(R.string.account_deactivation_message))) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    finish();
                } else {
                    showSnackBar(error.getMessage());
                }
            }
        };
    }

    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void showSnackBarForLong(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
