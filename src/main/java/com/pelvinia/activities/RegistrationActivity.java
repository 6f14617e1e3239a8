package com.pelvinia.activities;

import android.app.Dialog;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.adapters.SingleItemSelectionAdapter;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.AppController;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private Toolbar toolBar;
    private MyProgressDialog mProgress;
    private RequestQueue mQueue;
    private Animation pressAnimation;
    private Animation shakeAnim;
    private View coordinatorLayoutView;
    private EditText etFullName;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView etSelectCountry;
    private EditText etMobile;
    private EditText etAge;
    private Button btnSignUp;
    private String defaultCountry = "";

    // webservice parameters
    private static final String FULL_NAME = "fullname";
    private static final String EMAIL_ID = "email_id";
    private static final String PASSWORD = "password";
    private static final String COUNTRY = "country";
    private static final String MOBILE = "mobile";
    private static final String AGE = "age";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_TYPE = "device_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mContext = RegistrationActivity.this;
        mQueue = VolleySetup.getRequestQueue();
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
        tvTitle.setText(getResources().getString(R.string.registration_header));
    }

    private void initialize() {
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        etFullName = (EditText) findViewById(R.id.registration_etFullName);
        etEmail = (EditText) findViewById(R.id.registration_etEmailAddress);
        etPassword = (EditText) findViewById(R.id.registration_etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.registration_etConfirmPassword);
        etSelectCountry = (TextView) findViewById(R.id.registration_etSelectCountry);
        etMobile = (EditText) findViewById(R.id.registration_etPhoneNumber);
        etAge = (EditText) findViewById(R.id.registration_etAge);
        btnSignUp = (Button) findViewById(R.id.registration_btnSignUp);
        etSelectCountry.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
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
        int id = v.getId();
        switch (id) {
            case R.id.registration_etSelectCountry:
                AppConstants.preventDoubleClick(v);
                showCountrySelectionDialog();
                break;
            case R.id.registration_btnSignUp:
                prepareAnim(id);
                findViewById(id).startAnimation(pressAnimation);
                break;
            default:
                break;
        }
    }

    private void prepareAnim(final int viewId) {
        pressAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_in);
        pressAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (viewId == R.id.registration_btnSignUp) {
                    doValidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showCountrySelectionDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_single_item_selection_list);
        int defaultPosition = 0;
        final ArrayList<String> arrayList = new ArrayList<String>();
        String[] countryArray = getResources().getStringArray(R.array.CountryArray);
        for (int i = 0; i < countryArray.length; i++) {
            arrayList.add(countryArray[i]);
            if (countryArray[i].equalsIgnoreCase(defaultCountry)) {
                defaultPosition = i;
            }
        }
        SingleItemSelectionAdapter adapter = new SingleItemSelectionAdapter(mContext, arrayList, defaultPosition);
        ListView lvRangelist = (ListView) dialog.findViewById(R.id.custom_choose_quantity_lv_range);
        lvRangelist.setAdapter(adapter);
        lvRangelist.setSmoothScrollbarEnabled(true);
        lvRangelist.setSelection(defaultPosition);
        lvRangelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                defaultCountry = arrayList.get(position);
                String strCountry = defaultCountry.substring(0, defaultCountry.indexOf("("));
                etSelectCountry.setText(strCountry.trim());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void doValidate() {
        String fullName = etFullName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();
        String country = etSelectCountry.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String age = etAge.getText().toString().trim();
        if (fullName.equals("")) {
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
        } else if (password.equals("")) {
            shakeView(etPassword);
            etPassword.setText("");
            etPassword.setError(getResources().getString(R.string.val_please_enter_password));
            etPassword.requestFocus();
        } else if (AppConstants.checkSpaceInPassword(password)) {
            shakeView(etPassword);
            etPassword.setText("");
            etPassword.setError(getResources().getString(R.string.val_spaces_not_allowed));
            etPassword.requestFocus();
        } else if (password.length() < 6) {
            shakeView(etPassword);
            etPassword.setError(getResources().getString(R.string.val_please_enter_password_at_least_six_char_long));
            etPassword.requestFocus();
        } else if (confirmPassword.equals("")) {
            shakeView(etConfirmPassword);
            etConfirmPassword.setError(getResources().getString(R.string.val_please_enter_confirm_password));
            etConfirmPassword.requestFocus();
        } else if (!password.equals(confirmPassword)) {
            shakeView(etConfirmPassword);
            etConfirmPassword.setError(getResources().getString(R.string.val_please_password_and_confirm_password_does_not_match));
            etConfirmPassword.requestFocus();
        } else if (country.equals("")) {
            shakeView(etSelectCountry);
            etSelectCountry.setError(getResources().getString(R.string.val_please_select_country));
            etSelectCountry.requestFocus();
        } else if (mobile.equals("")) {
            shakeView(etMobile);
            etMobile.setError(getResources().getString(R.string.val_please_enter_phone_number));
            etMobile.requestFocus();
        } else if (mobile.length() < 10) {
            shakeView(etMobile);
            etMobile.setError(getResources().getString(R.string.val_please_enter_valid_phone_number));
            etMobile.requestFocus();
        } else if (age.equals("")) {
            shakeView(etAge);
            etAge.setError(getResources().getString(R.string.val_please_enter_age));
            etAge.requestFocus();
        } else if (Integer.parseInt(age) < 18) {
            shakeView(etAge);
            etAge.setError(getResources().getString(R.string.val_please_select_age_above));
            etAge.requestFocus();
        } else if (AppConstants.isConnectedToInternet(mContext)) {
            register(fullName, email, password, country, mobile, age);
        } else {
            showSnackBarForLong(getString(R.string.network_issue));
        }
    }

    private void shakeView(View v) {
        v.startAnimation(shakeAnim);
    }

    private void register(final String fullName, final String email, final String password, final String country,
                          final String mobile, final String age) {
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.REGISTER,
                registerSuccessListener(email, password), errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(FULL_NAME, fullName);
                    params.put(EMAIL_ID, email);
                    params.put(PASSWORD, password);
                    params.put(COUNTRY, country);
                    params.put(MOBILE, mobile);
                    params.put(AGE, age);
                    params.put(DEVICE_TYPE, "A");
                    params.put(DEVICE_ID, AppController.prefs.getString("DEVICE_ID", ""));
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

    private Response.Listener<String> registerSuccessListener(final String email, final String password) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();
                Intent intent = new Intent();
                intent.putExtra("email", email);
                intent.putExtra("password", password);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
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
