/*
 * Shows the terms-and-conditions text fetched from the server as formatted HTML. onCreate sets up
 * the toolbar and views, then either posts one request or, when offline, shows a long snackbar.
 * The request shows a progress dialog, and both Volley listeners close it. The success listener
 * reveals the content container and renders the "content" field of the JSON reply through
 * Html.fromHtml. The error listener either sends the user to login with a cleared task, when the
 * message matches the deactivation string, or shows the message in a short snackbar.
 */
package com.pelvinia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndConditionActivity extends AppCompatActivity {

    private Context mContext;
    private TextView tvTextHtml;
    private LinearLayout linParent;
    private Animation alphaAnimation;
    private View coordinatorLayoutView;
    private RequestQueue mQueue;
    private MyProgressDialog mProgress;
    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the about-us layout, so every view id looked up below comes from that layout.
        setContentView(R.layout.activity_about_us);

        mContext = this;
        mQueue = VolleySetup.getRequestQueue();

        // Both setup calls must run before the connectivity branch, because showSnackBarForLong
        // needs coordinatorLayoutView and the listeners use linParent and tvTextHtml.
        setUpToolbar();
        initialize();

        // get terms page
        if (AppConstants.isConnectedToInternet(mContext)) {
            getAboutUsPage();
        } else {
            showSnackBarForLong(getString(R.string.network_issue));
        }
    }

    public void setUpToolbar() {

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        // Enabling home-as-up is what makes the android.R.id.home item reach
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // The built-in title is hidden, and the custom tv_title view carries the header text
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.terms_and_condition_header));
    }

    private void initialize() {
        // set up snack bar position
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        linParent = (LinearLayout) findViewById(R.id.about_us_linParent);
        tvTextHtml = (TextView) findViewById(R.id.about_us_tvTextHtml);
        // A fade from transparent to opaque, started on linParent once the reply arrives.
        alphaAnimation = new AlphaAnimation(0f, 1f);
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
                // The up arrow acts like back; after the break, the result of the superclass call
                // is still returned.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getAboutUsPage() {
        // The anonymous subclass supplies the POST form body through getParams; the two listeners
        // receive the reply on the main thread.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.GET_ABOUT_US_PAGE, getAboutUsPageSuccessListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                try {
                    // user_id is the literal "0", and encrypted_data is built from that same "0",
                    // so the two values must change together.
                    params.put("user_id", "0");
                    params.put("type", "terms");
                    params.put("encrypted_data", "" + AppConstants.encode("0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        // The dialog is shown before enqueueing, and both the success and error paths call
        // stopProgress.
        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> getAboutUsPageSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();

                // The container is made visible before parsing, so it shows even when the reply is
                // not valid JSON.
                linParent.setVisibility(View.VISIBLE);
                linParent.startAnimation(alphaAnimation);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        // optString yields "" for a missing key, which leaves the text empty.
                        String htmlContent = "" + jsonObject.optString("content");
                        tvTextHtml.setText(Html.fromHtml(htmlContent));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void showProgress() {
        // Each call replaces mProgress, so stopProgress can cancel only the most recent dialog.
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        // Does nothing when no dialog was created or the dialog is already gone.
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.cancel();
            }
        }
    }

    //    Handle Error Object
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConstants.LOG_ERROR(error.getMessage());
                stopProgress();

                // Compares case-insensitively; a null error message never matches here and goes to
                // the snackbar branch.
                if (getString(R.string.account_deactivation_message).equalsIgnoreCase(error.getMessage())) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so login becomes the only
                    // screen; the boolean extra goes with it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Logout runs after login is started, and finish then closes this screen.
                    AppConstants.logoutUser();
                    finish();

                } else {
                    showSnackBar(error.getMessage());
                }
            }
        };
    }

    public void showSnackBar(String message) {
        // Differs from showSnackBarForLong only in duration; the message is recoloured white
        // through the design library's snackbar_text view.
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void showSnackBarForLong(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
