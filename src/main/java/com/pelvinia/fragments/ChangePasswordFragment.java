/*
 * Screen for changing the account password, with old, new and confirm fields and Done and Cancel
 * buttons. A tap plays a press animation, and the chosen action runs only when that animation
 * ends. Done validates the fields in a fixed order and, when online, posts the user id, the
 * encoded user id and both passwords to the change-password endpoint. On success the server's
 * message is shown and the screen goes back. On failure a deactivation message sends the user to
 * the login screen, and any other message is shown in a snackbar. The host activity is cast to
 * MyAccountActivity throughout.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{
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
	
	private EditText etOldPassword,etNewPassword,etConfirmPassword;
	private TextView tvCancel,tvDone;
	private Animation shakeAnim,pressAnimation;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The inflated view is cached, so later onCreateView calls return the same view with its
		// fields and listeners intact instead of rebuilding them.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_change_password,container, false);
			mContext = getActivity();

			mQueue = VolleySetup.getRequestQueue();

			adjustToolBar();
			
			initialize();
		}

		return root;
	}
	
	private void initialize(){
		etOldPassword=root.findViewById(R.id.change_password_etOldPassword);
		etNewPassword=root.findViewById(R.id.change_password_etNewPassword);
		etConfirmPassword=root.findViewById(R.id.change_password_etConfirmPassword);
		tvCancel=root.findViewById(R.id.change_password_tvCancel);
		tvDone=root.findViewById(R.id.change_password_tvDone);
		
		tvCancel.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		
		// The shake animation is loaded once here and reused by shakeView for every validation
		// error.
		shakeAnim=AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
	}
	
	

	/**
	 * A new press animation is built for each click and bound to the clicked view's id. onClick
	 * must call this before starting the animation, since pressAnimation is null until the first
	 * call.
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
				if(viewId==R.id.change_password_tvDone){
					doValidate();
				}else if(viewId==R.id.change_password_tvCancel){
					((MyAccountActivity) getActivity()).onBackPressed();
				}
			}
		});
	}
	
	/**
	 * Checks stop at the first failure, which shakes the field, shows an error on it and focuses
	 * it. For example, a new password "abc" passes the empty and space checks and then fails the
	 * six-character minimum.
	 */
	private void doValidate(){
		String oldPassword=etOldPassword.getText().toString().trim();
		String newPassword=etNewPassword.getText().toString().trim();
		String confirmPassword=etConfirmPassword.getText().toString().trim();
		
		if(oldPassword.equals("")){
			shakeView(etOldPassword);
			etOldPassword.setError(getResources().getString(R.string.val_please_enter_old_password));
			etOldPassword.requestFocus();
			return;
		}else if(newPassword.equals("")){
			shakeView(etNewPassword);
			etNewPassword.setError(getResources().getString(R.string.val_please_enter_new_password));
			etNewPassword.requestFocus();
			return;
		}else if(AppConstants.checkSpaceInPassword(newPassword)){
			shakeView(etNewPassword);
			etNewPassword.setText("");
			etNewPassword.setError(getResources().getString(R.string.val_spaces_not_allowed));
			etNewPassword.requestFocus();
			return;
		}else if (newPassword.length() < 6) {
			shakeView(etNewPassword);
			etNewPassword.setError(getResources().getString(R.string.val_please_enter_password_at_least_six_char_long));
			etNewPassword.requestFocus();
			return;
		}else if(confirmPassword.equals("")){
			shakeView(etConfirmPassword);
			etConfirmPassword.setError(getResources().getString(R.string.val_please_enter_confirm_password));
			etConfirmPassword.requestFocus();
			return;
		}else if(!newPassword.equals(confirmPassword)){
			shakeView(etConfirmPassword);
			etConfirmPassword.setError(getResources().getString(R.string.val_please_password_and_confirm_password_does_not_match));
			etConfirmPassword.requestFocus();
			return;
		}else{
			// Connectivity is checked before any request is built; when offline only a long
			// snackbar is shown.
			if (AppConstants.isConnectedToInternet(mContext)) {
				changePassword(oldPassword,newPassword);
			} else {
				((MyAccountActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
			}
		}
		
	}
	
	
	private void shakeView(View v){
		v.startAnimation(shakeAnim);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void adjustToolBar() {
		TextView mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
		mTitle.setText(R.string.change_password_header);
	}
	
	private void showProgress() {
		mProgress = MyProgressDialog.show(mContext, "", "");
	}

	/**
	 * The dialog is only cancelled when it exists and is showing, so listeners can call this
	 * whether or not a dialog was opened.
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
		// The animation runs on the view looked up by id in root, which is the view that was
		// tapped.
		root.findViewById(viewId).startAnimation(pressAnimation);
	}
	
	/**
	 * Volley calls getParams when it builds the request body, and the passwords are captured from
	 * the final arguments. Any exception while filling the map is printed, and the map is returned
	 * with whatever entries were added before it. The progress dialog is shown before the request
	 * is queued and is stopped by either listener.
	 */
	private void changePassword(final String oldPassword,final String newPassword) {
		VolleyStringRequest request = new VolleyStringRequest(
				Request.Method.POST, Webservices.CHANGE_PASSWORD, successListener(),
				errorListener()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("user_id",""+AppConstants.getCurrentLoggedInUserId());
					params.put("encrypted_data",""+AppConstants.encode(""+AppConstants.getCurrentLoggedInUserId()));
					params.put("old_password",""+oldPassword);
					params.put("password",""+newPassword);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};

		showProgress();
		mQueue.add(request);
	}

	private Response.Listener<String> successListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				// Progress is stopped before the activity check, so the dialog is dismissed even
				// if the fragment has been detached; the early return keeps the activity casts
				// below from running without an activity.
				stopProgress();
				if (getActivity() == null) return;
				
				try {
					// The response must be JSON with a "message" key; a malformed body or missing
					// key throws JSONException, which is printed, and the screen stays open.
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
				// The error text is compared, ignoring case, with the deactivation string
				// resource. A match starts the login screen in a cleared task, logs the user out
				// and finishes this activity; otherwise the message is shown as a snackbar.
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
}
