/*
 * Shows a form for editing the signed-in user's profile and sends the changes to a web service. On
 * first inflate it POSTs a profile request through the shared Volley queue, and the response fills
 * the fields, saves user preferences and reveals the form with a fade-in. Done, Cancel and the
 * camera icon each run a press animation first; the matching action runs only when that animation
 * ends. A picked photo reaches onActivityResult, is kept in fileProfilePic, and is attached as a
 * file part when a validated update is sent. A successful update refreshes the fields, sends a
 * local broadcast and pops back.
 */
package com.pelvinia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pelvinia.adapters.SingleItemSelectionAdapter;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.ImageUtils;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.MultipartRequest;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is built once and kept in root, so returning from the back stack reuses the filled form
 * without fetching the profile again.
 */
public class UpdateProfileFragment extends Fragment implements View.OnClickListener {

	private TextView tvCancel, tvDone;
	private EditText etFullName, etEmail, etMobile, etAge;
	private TextView etSelectCountry;
	/**
	 * Holds a full entry of the country string array rather than the shortened text shown in
	 * etSelectCountry, so the dialog can preselect it by exact match.
	 */
	private String defaultCountry = "";
	private ImageView ivProfilePic, ivTakePic;
	private Context mContext;
	private View root;
	private RequestQueue mQueue;
	private MyProgressDialog mProgress;
	private ImageUtils imageUtil;
	/**
	 * Camera capture target, read from imageUtil when state is saved and restored in
	 * onActivityCreated, so a camera result can still find its file after the activity is
	 * recreated.
	 */
	private Uri ImageFileUri;
	/**
	 * Set only after a successful pick and cleared again by updateProfile once it is attached, so
	 * each picked photo is uploaded at most once.
	 */
	private File fileProfilePic;

	private boolean isImageDisplay = false;
	private boolean isProfilePicChanged;
	private String selectedImagePath, photo_from;

	private RelativeLayout relParent;
	private AlphaAnimation alphaAnimation;
	/**
	 * pressAnimation is reloaded on every press so that its listener carries the id of the view
	 * that was tapped.
	 */
	private Animation shakeAnim, pressAnimation;

	// webservice parameters
	private static final String FULL_NAME = "fullname";
	/**
	 * The same keys are used to read fields from the server's "User" object and as form fields in
	 * the update request.
	 */
	private static final String EMAIL_ID = "email_id";
	private static final String AGE = "age";
	private static final String MOBILE = "mobile";
	private static final String COUNTRY = "country";
	private static final String PASSWORD = "password";

	/**
	 * Action of the local broadcast sent after a successful update; public so receivers elsewhere
	 * can register for it.
	 */
	public static final String UPDATE_PROFILE_BROADCAST = "update_profile_braodcast";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup and the profile fetch run only while no cached view exists; the toolbar title is
		// reset on every call because the activity shares it.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_update_profile, container, false);
			mContext = getActivity();
			mQueue = VolleySetup.getRequestQueue();
			imageUtil = new ImageUtils(mContext, this);
			initialize();
			if (AppConstants.isConnectedToInternet(mContext)) {
				getUserProfile();
			} else {
				((MyAccountActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
			}
		}
		adjustToolBar();
		return root;
	}

	private void initialize() {
		relParent = (RelativeLayout) root.findViewById(R.id.update_profile_relParent);
		etFullName = (EditText) root.findViewById(R.id.update_profile_etFullName);
		etEmail = (EditText) root.findViewById(R.id.update_profile_etEmailAddress);
		// The email field is disabled and cannot be edited, but its text is still sent back
		// unchanged in the update request.
		etEmail.setOnClickListener(null);
		etEmail.setEnabled(false);
		etEmail.setOnKeyListener(null);
		etMobile = (EditText) root.findViewById(R.id.update_profile_etPhoneNumber);
		etAge = (EditText) root.findViewById(R.id.etAge);
		etSelectCountry = (TextView) root.findViewById(R.id.update_profile_etSelectCountry);
		etSelectCountry.setOnClickListener(this);
		ivProfilePic = (ImageView) root.findViewById(R.id.update_profile_ivProfilePic);
		ivTakePic = (ImageView) root.findViewById(R.id.update_profile_ivTakePic);
		ivTakePic.setOnClickListener(this);
		tvDone = (TextView) root.findViewById(R.id.update_profile_tvDone);
		tvCancel = (TextView) root.findViewById(R.id.update_profile_tvCancel);
		tvDone.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		ImageLoader.getInstance()
				.displayImage(AppConstants.getCurrentUserProfilePic(), ivProfilePic, AppConstants.getDisplayProfileOption(mContext));
		// Fades the form from fully transparent to fully opaque over 1000 ms once profile data
		// arrives.
		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(1000);
		shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void adjustToolBar() {
		((TextView) getActivity().findViewById(R.id.tv_title)).setText(R.string.update_profile_header);
	}

	private void showProgress() {
		mProgress = MyProgressDialog.show(mContext, "", "");
	}

	private void stopProgress() {
		// The check lets the method be called from any callback, even when no dialog was ever
		// shown or it is already closed.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.cancel();
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		// The fragment adds no options menu items to the host activity.
		setHasOptionsMenu(false);
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.update_profile_ivTakePic:
			prepareAnim(id);
			// The tap only starts the animation; the real action waits for onAnimationEnd in
			// prepareAnim, so a press shows its feedback before anything happens.
			root.findViewById(id).startAnimation(pressAnimation);
			break;
		case R.id.update_profile_etSelectCountry:
			AppConstants.preventDoubleClick(v);
			showCountrySelectionDialog();
			break;
		case R.id.update_profile_tvCancel:
			prepareAnim(id);
			root.findViewById(id).startAnimation(pressAnimation);
			break;
		case R.id.update_profile_tvDone:
			prepareAnim(id);
			root.findViewById(id).startAnimation(pressAnimation);
			break;
		default:
			break;
		}
	}

	private void prepareAnim(final int viewId) {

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
				if (viewId == R.id.update_profile_tvDone) {
					doValidate();
				} else if (viewId == R.id.update_profile_tvCancel) {
					((MyAccountActivity) getActivity()).onBackPressed();
				} else if (viewId == R.id.update_profile_ivTakePic) {
					// Passes a size in pixels taken from a dimension resource to the image helper,
					// which runs the picture pick whose result comes back through
					// onActivityResult.
					imageUtil.getRoundedImage(mContext, false, false,
							(int) getResources().getDimension(R.dimen._90sdp));
				}
			}
		});
	}

	private void getUserProfile() {
		// POST carrying the user id and an encoded copy of it; the progress dialog shown below is
		// closed by whichever listener Volley calls.
		VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.GET_USER_PROFILE,
				getUserProfileSuccessListener(), errorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
					params.put("encrypted_data",
							"" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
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
				// The progress dialog is closed before checking getActivity(), so it is dismissed
				// even when the fragment has been detached and the response is otherwise ignored.
				stopProgress();
				if (getActivity() == null) return;
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						relParent.setVisibility(View.VISIBLE);
						relParent.startAnimation(alphaAnimation);
						// A response without a "User" object throws JSONException, which is
						// printed, and the fields stay empty.
						JSONObject jsonUser = jsonObject.getJSONObject("User");
						setUserProfileToView(jsonUser);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shared by the fetch and update requests. A message matching the deactivation string,
	 * ignoring case, sends the user to LoginActivity in a cleared task and logs out; any other
	 * message is shown in a snackbar.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppConstants.LOG_ERROR(error.getMessage());
				stopProgress();
				if (getActivity() == null) return;
				if (getString(R.string.account_deactivation_message).equalsIgnoreCase(error.getMessage())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("isShowUserDeactivationMessage", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					AppConstants.logoutUser();
					getActivity().finish();
				} else {
					((MyAccountActivity) getActivity()).showSnackBar(error.getMessage());
				}
			}
		};
	}

	private void setUserProfileToView(JSONObject jsonUser) {
		if (jsonUser != null) {
			// optString and optInt give an empty string and zero for missing keys, so a user
			// without an age shows "0".
			String fullName = "" + jsonUser.optString(FULL_NAME);
			String email = "" + jsonUser.optString(EMAIL_ID);
			String country = "" + jsonUser.optString(COUNTRY);
			String mobile = "" + jsonUser.optString(MOBILE);
			int age = jsonUser.optInt(AGE);
			etFullName.setText(fullName);
			etEmail.setText(email);
			etSelectCountry.setText(country);
			// Maps the server's country text to a full array entry so the selection dialog can
			// later preselect it.
			setDefaultCountry(country);
			etMobile.setText(mobile);
			etAge.setText("" + age);

			String profileImage = "" + jsonUser.optString("profile_image");
			// Saves the returned name, email and image path for the current user id before
			// reloading the avatar.
			AppConstants.saveUserPreference(AppConstants.getCurrentLoggedInUserId(), email, fullName, profileImage);
			ImageLoader.getInstance().displayImage(AppConstants.getCurrentUserProfilePic(), ivProfilePic,
					AppConstants.getDisplayProfileOption(mContext));
		}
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
			// The loop does not break, so the last entry equal to defaultCountry, ignoring case,
			// wins; with no match the list starts at position 0.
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
				// The full entry is stored, but only the trimmed text before the first "(" is
				// shown; for an entry "Abc (X)", the field shows "Abc".
				String strCountry = defaultCountry.substring(0, defaultCountry.indexOf("("));
				etSelectCountry.setText(strCountry.trim());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the camera file URI so it survives the process or activity being recreated while
		// the camera app is in front.
		ImageFileUri = imageUtil.getFileURI();
		Log.e("File URI onSaveInstance", "-->" + ImageFileUri);
		outState.putParcelable("file_uri", ImageFileUri);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			ImageFileUri = savedInstanceState.getParcelable("file_uri");
		}
		Log.e("FileRestoreInstance", "==>" + ImageFileUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppConstants.LOG_ERROR("MyAccount - > UpdateFragment");
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ImageUtils.REQUEST_CAMERA) {
				// A camera result carries no data, so the path comes from the URI saved before
				// launching the camera.
				if (ImageFileUri != null && !ImageFileUri.equals("")) {

					photo_from = getResources().getString(R.string.photo_from_camera);
					selectedImagePath = ImageFileUri.getPath();

				}
			} else if (requestCode == ImageUtils.REQUEST_GALLERY) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = imageUtil.getPath(selectedImageUri, mContext);
				photo_from = getResources().getString(R.string.photo_from_gallery);
			} else if (requestCode == ImageUtils.REQUEST_DOCUMENT) {
				Uri selectedImageUri = data.getData();
				// Document-picker results use the other getPath overload, which takes the context
				// first.
				selectedImagePath = imageUtil.getPath(mContext, selectedImageUri);
				photo_from = getResources().getString(R.string.photo_from_gallery);
			}

			// Only a non-empty path leads to a preview and sets fileProfilePic; otherwise the
			// previous picture stays on screen.
			if (selectedImagePath == null || selectedImagePath.length() == 0) {
				isImageDisplay = false;
			} else {
				isImageDisplay = true;
				AppConstants.LOG_ERROR("ImagePath - > " + selectedImagePath);
				fileProfilePic = new File(selectedImagePath);
				imageUtil.previewCapturedImage(ivProfilePic, mContext, selectedImagePath, photo_from);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {

		} else {
			if (requestCode == ImageUtils.REQUEST_CAMERA) {

			} else if (requestCode == ImageUtils.REQUEST_GALLERY) {

			} else if (requestCode == ImageUtils.REQUEST_DOCUMENT) {

			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shakes that field, shows an
	 * error and focuses it; the request is sent only when every check passes and a network is
	 * available.
	 */
	private void doValidate() {
		String fullName = etFullName.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String country = etSelectCountry.getText().toString().trim();
		String mobile = etMobile.getText().toString().trim();
		String age = etAge.getText().toString().trim();
		if (fullName.equals("")) {
			shakeView(etFullName);
			etFullName.setError(getResources().getString(R.string.val_please_enter_full_name));
			etFullName.requestFocus();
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
			updateProfile(fullName, email, country, mobile, age);
		} else {
			((MyAccountActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
		}
	}

	private void shakeView(View v) {
		v.startAnimation(shakeAnim);
	}

	private void updateProfile(final String fullName, final String email, final String country, final String mobile,
			final String age) {
		// Text fields go as form parameters and the photo, if any, as a file part in the multipart
		// request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
		params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
		params.put(FULL_NAME, fullName);
		params.put(EMAIL_ID, email);
		params.put(AGE, age);
		params.put(MOBILE, mobile);
		params.put(COUNTRY, country);
		Map<String, File> byteparams = new HashMap<>();
		// isProfilePicChanged is set and the file reference cleared, so a second save without a
		// new pick sends no image.
		if (fileProfilePic != null && fileProfilePic.exists()) {
			isProfilePicChanged = true;
			byteparams.put("profile_image", fileProfilePic);
			fileProfilePic = null;
		}

		MultipartRequest updateProfileRequest = new MultipartRequest(Webservices.UPDATE_USER_PROFILE, errorListener(),
				updateProfileSuccessListener(), byteparams, params);
		showProgress();
		mQueue.add(updateProfileRequest);
	}

	private Response.Listener<String> updateProfileSuccessListener() {
		return new Response.Listener<String>() {
			private String responseMessage = "";

			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				stopProgress();
				if (getActivity() == null) return;
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						// The response's "User" object refreshes the form and saved preferences
						// before the broadcast tells listeners that profile data changed.
						JSONObject jsonUser = jsonObject.getJSONObject("User");
						setUserProfileToView(jsonUser);
						sendUpdateProfileBroadcast();
						responseMessage = "" + jsonObject.optString("message");
						((MyAccountActivity) getActivity()).showSnackBarForLong(responseMessage);
						((MyAccountActivity) getActivity()).onBackPressed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void sendUpdateProfileBroadcast() {
		Intent intent = new Intent(UPDATE_PROFILE_BROADCAST);
		// A local broadcast with no extras, delivered only to receivers in this app registered for
		// UPDATE_PROFILE_BROADCAST.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private void setDefaultCountry(String country) {
		String[] countryArray = getResources().getStringArray(R.array.CountryArray);
		for (int i = 0; i < countryArray.length; i++) {
			// Case-sensitive substring match that stops at the first array entry containing the
			// server text; with no match defaultCountry keeps its earlier value.
			if (countryArray[i].contains(country)) {
				defaultCountry = countryArray[i];
				break;
			}
		}
	}
}
