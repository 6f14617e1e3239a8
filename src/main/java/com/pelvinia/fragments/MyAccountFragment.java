/*
 * Runs the account settings screen: profile, password and PayPal navigation, Facebook connect, a
 * push-notification switch and a payment-method picker. The view and its setup are built once and
 * cached in root, and the payment options are fetched on that first pass. Row taps play a press
 * animation, and the chosen action runs when the animation ends. Notification and payment changes
 * go out as Volley POST requests that share a progress dialog and one error listener. A local
 * broadcast refreshes the avatar after a profile update.
 */
package com.pelvinia.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.facebook.LoggingBehavior;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelvinia.R;
import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MyAccountActivity;
import com.pelvinia.adapters.SingleItemSelectionAdapter;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;
import com.pelvinia.widget.SlideSwitch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached inflated view. When non-null, onCreateView returns it again and skips inflation,
     * widget setup and the payment-options fetch.
     */
    private View root;

    private Context mContext;
    private Animation pressAnimation;
    private MyProgressDialog mProgress;
    private RequestQueue mQueue;

    private ImageView ivProfilePic;
    private RelativeLayout relUpdateProfile;
    private RelativeLayout relChangePassword;
    private RelativeLayout relConfigurePaypal;
    private RelativeLayout relConnectFacebook;
    private RelativeLayout relChangePaymentMethod;
    private TextView tvConnectWithFacebook;
    private TextView tvPaymentMethod;

    private SlideSwitch sbNotification;
    /**
     * Holds the server's "selected" payment method and then each choice made in the dialog. It is
     * matched case-insensitively against mPaymentMethods to pick the dialog's default row.
     */
    private String defaultPaymentOption = "";
    private LoginManager loginManager;
    String facebook_profile_data = "";
    String Batch_Requests = "";
    private static final List<String> PERMISSIONS = new ArrayList<String>() {
        {
            add("user_friends");
            add("public_profile");
            add("email");
            add("user_birthday");
        }
    };
    private static final int FACEBOOK_SIGN_IN = 64206;
    private String fbId="";
    private String fullName="";
    /**
     * Filled only by the get-payment-options response and appended to, never cleared. The dialog
     * lists it and maps a clicked position back to its string.
     */
    private ArrayList<String> mPaymentMethods = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call, so returning to this fragment reuses the existing
        // widgets and does not fetch the options again.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_my_account, container, false);
            mContext = getActivity();
            mQueue = VolleySetup.getRequestQueue();

            // The SDK is initialised and callbackManager created before initializeFacebook, which
            // registers the login callback against that manager.
            FacebookSdk.sdkInitialize(mContext);
            callbackManager = CallbackManager.Factory.create();

            initialize();
            initializeFacebook();

            // Offline, the payment options are not requested, and mPaymentMethods stays empty
            // until the view is inflated afresh.
            if (AppConstants.isConnectedToInternet(mContext)) {
                getPaymentOptions();
            } else {
                ((MyAccountActivity)getActivity()).showSnackBarForLong(getString(R.string.network_issue));
            }
        }

        // Runs on every call, cached view or not, so the toolbar title is set each time this
        // screen is shown.
        adjustToolBar();
        // Refreshes the avatar when UpdateProfileFragment's profile-update broadcast arrives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateProfileBroadcastReceiver, new IntentFilter(UpdateProfileFragment.UPDATE_PROFILE_BROADCAST));
        return root;
    }

    /**
     * Binds the rows to this fragment's onClick, sets the Facebook label and the switch from
     * stored state, and loads the cached profile picture.
     */
    private void initialize() {
        ivProfilePic = (ImageView) root.findViewById(R.id.my_account_ivProfilePic);
        relUpdateProfile = (RelativeLayout) root.findViewById(R.id.my_account_relUpdateProfile);
        relChangePassword = (RelativeLayout) root.findViewById(R.id.my_account_relChangePassword);
        relConfigurePaypal = (RelativeLayout) root.findViewById(R.id.my_account_relConfigurePaypal);
        relConnectFacebook = (RelativeLayout) root.findViewById(R.id.my_account_relConnectFacebook);
        relChangePaymentMethod = (RelativeLayout) root.findViewById(R.id.my_account_relChangePaymentMenthod);

        relUpdateProfile.setOnClickListener(this);
        relChangePassword.setOnClickListener(this);
        relConfigurePaypal.setOnClickListener(this);
        relConnectFacebook.setOnClickListener(this);
        relChangePaymentMethod.setOnClickListener(this);

        tvPaymentMethod = (TextView) root.findViewById(R.id.my_account_tvPaymentMethod);
        tvConnectWithFacebook = (TextView) root.findViewById(R.id.my_account_tvConnectFacebook);

        // Any current access token counts as connected here; otherwise the label keeps its layout
        // text.
        if (isLoggedInFaceBook()) {
            tvConnectWithFacebook.setText(R.string.my_account_connected_with_facebook);
        }

        sbNotification = (SlideSwitch) root.findViewById(R.id.my_account_sbNotification);

        // The switch starts from the locally saved setting, which is updated only by a successful
        // server response.
        if (AppConstants.isNotificationOn()) {
            sbNotification.setState(true);
        } else {
            sbNotification.setState(false);
        }

        // Opening sends "y" and closing sends "n". When offline nothing is sent and the switch
        // goes back to the saved setting.
        sbNotification.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (AppConstants.isConnectedToInternet(mContext)) {
                    setNotificationSettings("y");

                } else {
                    // Resetting to the saved value undoes the user's slide, since nothing was
                    // sent.
                    sbNotification.setState(AppConstants.isNotificationOn());
                    ((MyAccountActivity)getActivity()).showSnackBarForLong(getString(R.string.network_issue));
                }
            }

            @Override
            public void close() {
                if (AppConstants.isConnectedToInternet(mContext)) {
                    setNotificationSettings("n");
                } else {
                    sbNotification.setState(AppConstants.isNotificationOn());
                    ((MyAccountActivity)getActivity()).showSnackBarForLong(getString(R.string.network_issue));
                }
            }
        });

        ImageLoader.getInstance().displayImage(AppConstants.getCurrentUserProfilePic(), ivProfilePic, AppConstants.getDisplayProfileOption(mContext));
    }
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;
    CallbackManager callbackManager;
    /**
     * Login results reach this callback only because onActivityResult forwards them to
     * callbackManager. A success only updates the label; the profile data is not read here.
     */
    private void initializeFacebook() {

        AccessToken.getCurrentAccessToken();
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        AccessToken.getCurrentAccessToken();
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
            LoginManager.getInstance().registerCallback(
                    callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            AppConstants.LOG_ERROR("success_fb");
                            tvConnectWithFacebook.setText(R.string.my_account_connected_with_facebook);
                        }
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onError(FacebookException error) {
                            // Failures show a toast, and cancellation is ignored, leaving the
                            // label unchanged.
                            Toast.makeText(mContext, "Error while login with Facebook", Toast.LENGTH_SHORT).show();
                        }
                    });
    }


    @Override
    public void onResume() {
        super.onResume();
}

    private void adjustToolBar() {
        ((TextView) getActivity().findViewById(R.id.tv_title)).setText(R.string.my_account_header);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Turned off before the superclass restores state, so this screen adds no options-menu
        // items.
        setHasOptionsMenu(false);
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * The tapped view is looked up again by id in root, which works because every clickable row
     * lives inside this fragment's layout.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        prepareAnim(viewId);
        root.findViewById(viewId).startAnimation(pressAnimation);
    }

    /**
     * A new animation is loaded on each tap so its listener captures that tap's view id. All
     * navigation waits for onAnimationEnd, so the press effect finishes before the next screen is
     * added.
     */
    private void prepareAnim(final int viewId) {
        pressAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_in);
        pressAnimation.setAnimationListener(new Animation.AnimationListener() {

            Intent intent;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                switch (viewId) {

                    case R.id.my_account_relUpdateProfile:
                        ((MyAccountActivity) getActivity()).addFragment(new UpdateProfileFragment(), "UpdateProfileFragment", true);
                        break;

                    case R.id.my_account_relChangePassword:
                        ((MyAccountActivity) getActivity()).addFragment(new ChangePasswordFragment(), "ChangePasswordFragment", true);
                        break;

                    case R.id.my_account_relConfigurePaypal:
                        ((MyAccountActivity) getActivity()).addFragment(new ConfigurePaypalFragment(), "ConfigurePaypalFragment", true);
                        break;

                    case R.id.my_account_relChangePaymentMenthod:
                        // The dialog lists whatever mPaymentMethods holds at this moment, which is
                        // empty if the fetch has not returned or was skipped.
                        showPaymentOptionDialog();
                        break;

                    case R.id.my_account_relConnectFacebook:

                        AppConstants.LOG_ERROR("Facebook Login Status : " + isLoggedInFaceBook());

                        // A new login starts only when no token exists; otherwise the user just
                        // sees the already-connected message.
                        if (!isLoggedInFaceBook()) {
                            if (AppConstants.isConnectedToInternet(mContext)) {
                                final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                if (accessToken != null)
                                {
                                    LoginManager.getInstance().logOut();
                                }
                                // Passing this fragment makes the login result come back through
                                // this fragment's onActivityResult. Only the public profile and
                                // friends read permissions are requested.
                                LoginManager.getInstance().logInWithReadPermissions(MyAccountFragment.this, Arrays.asList("public_profile", "user_friends"));

                            } else {
                                ((MyAccountActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
                            }
                        } else {
                            ((MyAccountActivity) getActivity()).showSnackBar(getString(R.string.my_account_already_connected_with_facebook));
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reloads the avatar from the stored profile-picture URL each time the update-profile
     * broadcast arrives.
     */
    private BroadcastReceiver updateProfileBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImageLoader.getInstance().displayImage(AppConstants.getCurrentUserProfilePic(), ivProfilePic, AppConstants.getDisplayProfileOption(mContext));
        }
    };

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy, not onDestroyView, so the receiver stays registered while the
        // cached view is off screen.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateProfileBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Returns true whenever the SDK holds a current access token.
     */
    public boolean isLoggedInFaceBook() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is passed on, and callbackManager hands Facebook login results to the
        // callback registered in initializeFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the user id, its encoded form and the flag "y" or "n". If building a parameter throws,
     * the map built so far is still sent. The shared error listener puts the switch back to the
     * saved setting.
     */
    private void setNotificationSettings(final String isNotificationOn) {
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.SET_NOTIFICATION_SETTINGS, setNotificationSettingsSuccessListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                try {
                    // The empty-string prefix turns the id into a String before it goes into the
                    // map.
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                    params.put("push_notification_on", "" + isNotificationOn);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };

        // The dialog is shown before queuing, and both the success and error listeners close it.
        showProgress();
        mQueue.add(request);
    }

    /**
     * Reads User.push_notification_on from the reply and stores true only for "y", in any case. A
     * reply without those keys throws JSONException, which is caught, so the stored setting does
     * not change.
     */
    private Response.Listener<String> setNotificationSettingsSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject != null) {
                        if (jsonObject.getJSONObject("User").getString("push_notification_on").equalsIgnoreCase("y")) {
                            AppConstants.saveNotificationSettings(true);
                        } else {
                            AppConstants.saveNotificationSettings(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Each call replaces mProgress, so stopProgress closes only the most recently shown dialog.
     */
    private void showProgress() {
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    /**
     * Shared by all three requests, so even a payment failure resets the notification switch. It
     * returns early when the fragment is detached, because getString and getActivity need an
     * attached activity.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppConstants.LOG_ERROR(volleyError.getMessage());
                stopProgress();
                if (getActivity() == null) return;
                sbNotification.setState(AppConstants.isNotificationOn());

                // An error whose message equals the deactivation string, ignoring case, ends the
                // session. LoginActivity starts in a cleared task with the deactivation flag, the
                // stored user is logged out, and this activity finishes. Any other message is
                // shown in a snackbar.
                if (getString(R.string.account_deactivation_message).equalsIgnoreCase(volleyError.getMessage())) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    getActivity().finish();
                } else {
                    ((MyAccountActivity) getActivity()).showSnackBar(volleyError.getMessage());
                }
            }
        };
    }

    /**
     * Builds a title-less list dialog over mPaymentMethods with the current option marked. Picking
     * a row updates the label and posts the choice at once, before the server confirms it.
     */
    private void showPaymentOptionDialog() {
        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_single_item_selection_list);

        int defaultPosition = 0;

        // The loop does not break, so the last case-insensitive match wins. With ["Cash","Card"]
        // and a current option of "card", the default row is 1; with no match it stays 0.
        for (int i=0; i<mPaymentMethods.size(); i++) {
            if (mPaymentMethods.get(i).equalsIgnoreCase(defaultPaymentOption)) {
                defaultPosition = i;
            }
        }
        SingleItemSelectionAdapter adapter = new SingleItemSelectionAdapter(mContext, mPaymentMethods, defaultPosition);

        ListView lvRangelist = (ListView) dialog.findViewById(R.id.custom_choose_quantity_lv_range);
        lvRangelist.setAdapter(adapter);
        lvRangelist.setSmoothScrollbarEnabled(true);
        lvRangelist.setSelection(defaultPosition);

        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("Payment Options");

        lvRangelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                defaultPaymentOption = mPaymentMethods.get(position);
                tvPaymentMethod.setText(defaultPaymentOption);
                setPaymentOption(defaultPaymentOption);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts the user id and its encoded form; the reply fills the method list and the current
     * selection.
     */
    private void getPaymentOptions() {
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.GET_PAYMENT_OPTIONS, getPaymentOptionsSuccessListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConstants.LOG_PARAMS(params);
                return params;
            }
        };

        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> getPaymentOptionsSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject != null) {

                        // A missing or non-array "payment_method" leaves the list as it is.
                        // Entries are appended, so a second successful response would add
                        // duplicates.
                        JSONArray jsonArrayPaymentMethods = jsonObject.optJSONArray("payment_method");
                        if (jsonArrayPaymentMethods != null) {
                            for (int i=0; i<jsonArrayPaymentMethods.length(); i++) {
                                final String text = jsonArrayPaymentMethods.getString(i);
                                mPaymentMethods.add(text);
                            }
                        }
                        // optString returns "" when "selected" is absent, which blanks the label
                        // and makes the dialog default to row 0.
                        defaultPaymentOption = jsonObject.optString("selected");
                        tvPaymentMethod.setText(defaultPaymentOption);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts the chosen method's text with the user id. The label and defaultPaymentOption already
     * show the choice, and the error listener does not roll them back.
     */
    private void setPaymentOption(final String selectedOption) {
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.SET_PAYMENT_OPTIONS, setPaymentOptionsSuccessListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    params.put("text", "" + selectedOption);
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConstants.LOG_PARAMS(params);
                return params;
            }
        };

        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> setPaymentOptionsSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();
                // The early return stops the snackbar call from running on a detached fragment,
                // after the progress dialog is closed.
                if (getActivity() == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" for a missing message, so nothing is shown, while a
                    // JSONException for a malformed reply is caught and only printed.
                    final String message = ""+jsonObject.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ((MyAccountActivity)getActivity()).showSnackBar(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
