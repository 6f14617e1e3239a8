/*
 * Screen for viewing and setting the user's PayPal id. On first view creation it fetches the user
 * profile when online, fills the field from User.paypal_id and fades the form in. Tapping Done
 * plays a press animation, then checks that the id is not empty and posts it with the user id and
 * encoded user id to the configure endpoint. On success the server's message is shown and the
 * screen goes back. Both requests share one error listener, which handles the deactivation case by
 * logging out to the login screen.
 */
package com.pelvinia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MyAccountActivity;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurePaypalFragment extends Fragment implements View.OnClickListener{
	private View root;
	private Context mContext;
	
	/*
	 * Progress Dialog
	 */
	private MyProgressDialog mProgress;

	/*
	 * Volley Setup
	 */
	private RequestQueue mQueue;
	
	private EditText etPaypalId;
	private TextView tvDone;
	private Animation shakeAnim,pressAnimation;
	private RelativeLayout relParent;
	private AlphaAnimation alphaAnimation;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The view is cached, so inflation, listeners and the profile fetch all happen only on the
		// first onCreateView call.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_configure_paypal,container, false);
			mContext = getActivity();

			mQueue = VolleySetup.getRequestQueue();

			adjustToolBar();
			
			initialize();
			
			if (AppConstants.isConnectedToInternet(mContext)) {
				getUserProfile();
			} else {
				((MyAccountActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
			}
		}

		return root;
	}
	
	private void initialize(){
		relParent=root.findViewById(R.id.configure_paypal_relParent);
		etPaypalId=root.findViewById(R.id.configure_paypal_etPaypalId);
		tvDone=root.findViewById(R.id.configure_paypal_tvDone);
		
		// tvDone is the only view given this fragment as its click listener.
		tvDone.setOnClickListener(this);
		// Fade from fully transparent to opaque over 1000 ms, played on the form once the profile
		// arrives.
		alphaAnimation = new AlphaAnimation(0.0f, 1.0f); 
		alphaAnimation.setDuration(1000);
		shakeAnim=AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
	}
	
	

	/**
	 * A new press animation is built for each click and bound to the clicked view's id. It must be
	 * called before onClick starts pressAnimation, which is null until then.
	 */
	private void prepareAnim(final int viewId){
		
		pressAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_in);

		pressAnimation.setAnimationListener(new Animation.AnimationListener() {
			 Intent intent;
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(viewId==R.id.configure_paypal_tvDone){
					doValidate();
				}else if(viewId==R.id.change_password_tvCancel){
					((MyAccountActivity) getActivity()).onBackPressed();
				}
			}
		});
	}
	
	private void shakeView(View v){
		v.startAnimation(shakeAnim);
	}
	
	/**
	 * The only check is that the trimmed id is not empty; its format is not checked here.
	 */
	private void doValidate(){
		String paypalId=etPaypalId.getText().toString().trim();
		if(paypalId.equals("")){
			shakeView(etPaypalId);
			etPaypalId.setError(getResources().getString(R.string.val_please_enter_paypal_id));
			etPaypalId.requestFocus();
			return;
		}else{
			if (AppConstants.isConnectedToInternet(mContext)) {
				configurePaypal(paypalId);
			} else {
				((MyAccountActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void adjustToolBar() {
		TextView mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
		mTitle.setText(R.string.configure_paypal_header);
	}
	
	private void showProgress() {
		mProgress = MyProgressDialog.show(mContext, "", "");
	}

	/**
	 * Cancels only when a dialog exists and is showing, so either listener may call it without
	 * checking.
	 */
	private void stopProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.cancel();

	}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		prepareAnim(viewId);
		root.findViewById(viewId).startAnimation(pressAnimation);
	}
	
	/**
	 * Volley calls getParams when it builds the body. The id comes from the final argument, and an
	 * exception while filling the map is printed while the partial map is still returned.
	 */
	private void configurePaypal(final String paypalId) {
		VolleyStringRequest request = new VolleyStringRequest(
				Request.Method.POST, Webservices.CONFIGURE_PAYPAL, successListener(),
				errorListener()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("user_id",""+AppConstants.getCurrentLoggedInUserId());
					params.put("encrypted_data",""+AppConstants.encode(""+AppConstants.getCurrentLoggedInUserId()));
					params.put("paypal_id",""+paypalId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};

		// The dialog opened here is closed by successListener or errorListener.
		showProgress();
		mQueue.add(request);
	}

	private Response.Listener<String> successListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				stopProgress();
				if (getActivity() == null) return;
				try {
					// The response must be JSON with a "message" key; otherwise a JSONException is
					// printed and the screen stays open.
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						String message = "" + jsonObject.getString("message");
						((MyAccountActivity) getActivity()).showSnackBarForLong(message);
						((MyAccountActivity) getActivity()).onBackPressed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppConstants.LOG_ERROR(error.getMessage());
				stopProgress();
				if (getActivity() == null) return;
				// A case-insensitive match with the deactivation string logs the user out and
				// restarts at the login screen in a cleared task; any other error is shown as a
				// snackbar.
				if (error.getMessage() != null && error.getMessage()
						.equalsIgnoreCase(
								getString(R.string.account_deactivation_message))) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					AppConstants.logoutUser();
					getActivity().finish();
				}else {
					((MyAccountActivity) getActivity()).showSnackBar(error.getMessage());
				}

			}
		};
	}
	
	/**
	 * Sends only the user id and its encoded form. It shares errorListener with configurePaypal,
	 * so a deactivation error here also logs the user out.
	 */
	private void getUserProfile() {
		VolleyStringRequest request = new VolleyStringRequest(
				Request.Method.POST, Webservices.GET_USER_PROFILE, getUserProfileSuccessListener(),
				errorListener()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("user_id",""+AppConstants.getCurrentLoggedInUserId());
					params.put("encrypted_data",""+AppConstants.encode(""+AppConstants.getCurrentLoggedInUserId()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};

		showProgress();
		mQueue.add(request);
	}

	private Response.Listener<String> getUserProfileSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				stopProgress();
				// The form is made visible and faded in as soon as the body parses as JSON, before
				// "User" is read. If that key is missing, a JSONException is printed and the field
				// keeps its current text.
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						relParent.setVisibility(View.VISIBLE);
						relParent.startAnimation(alphaAnimation);

						JSONObject jsonUser=jsonObject.getJSONObject("User");
						// A missing paypal_id key leaves the field empty rather than throwing.
						String paypalId=""+jsonUser.optString("paypal_id");
						etPaypalId.setText(paypalId);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}
}
