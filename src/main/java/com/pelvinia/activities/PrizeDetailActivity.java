/*
 * Shows the prize table for the current lottery, fetched from the server. onCreate sets up the
 * toolbar and views, then posts the logged-in user's id to the prize detail service behind a
 * progress dialog, but only when a connection is present. The success listener reveals and fades
 * in the parent layout and maps each prize entry to a text view by its match count. It keeps the
 * seven-match amount and the lottery image in fields. Tapping the seven-match image plays a press
 * animation whose end opens a dialog built from those two fields. Errors either log out a
 * deactivated user or show a snackbar.
 */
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private Toolbar toolBar;
    private MyProgressDialog mProgress;
    private RequestQueue mQueue;
    private Animation pressAnimation;
    private ImageView ivSevenMatches;
    private TextView tvSixMatches;
    private TextView tvFiveMatches;
    private TextView tvFourMatches;
    private TextView tvThreeMatches;
    /**
     * Filled from the entry whose number_match is 7, as its raw numeric "prize" plus " USD". It
     * stays empty until a response holds such an entry.
     */
    private String strSeventhJackpotPrize = "";
    /**
     * Image URL taken from lottery.image and handed to the image loader when the jackpot dialog
     * opens.
     */
    private String strJackpotImage = "";
    private View coordinatorLayoutView;
    /**
     * Made visible and faded in only by the success listener, so it keeps its layout-file
     * visibility while waiting or after an error.
     */
    private LinearLayout linParent;
    /**
     * Fade from fully transparent to opaque, started on the parent layout once prize data arrives.
     */
    private Animation alphaAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_detail);

        mContext = PrizeDetailActivity.this;
        mQueue = VolleySetup.getRequestQueue();
        setUpToolbar();
        initialize();
        // Offline, no request is sent and no progress dialog opens; only a long snackbar appears.
        if (AppConstants.isConnectedToInternet(mContext)) {
            getPrizeDetails();
        } else {
            showSnackBarForLong(getString(R.string.network_issue));
        }
    }

    /**
     * Must run after setContentView because it looks up the toolbar and title views. The built-in
     * title is hidden so that the custom tv_title text shows instead.
     */
    public void setUpToolbar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /**
         * Customize Title of the toolBar
         */
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.prize_detail_header));
    }

    private void initialize() {
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        linParent = (LinearLayout) findViewById(R.id.prize_detail_linParent);
        ivSevenMatches = (ImageView) findViewById(R.id.prize_detail_ivSevenMatches);
        ivSevenMatches.setOnClickListener(this);
        tvSixMatches = (TextView) findViewById(R.id.prize_detail_tvSixMatches);
        tvFiveMatches = (TextView) findViewById(R.id.prize_detail_tvFiveMatches);
        tvFourMatches = (TextView) findViewById(R.id.prize_detail_tvFourMatches);
        tvThreeMatches = (TextView) findViewById(R.id.prize_detail_tvThreeMatches);
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dummy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; every item, home included, is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // The action runs when the press animation ends, not at the tap, so a fresh animation is
        // prepared with the clicked id first.
        int id = view.getId();
        prepareAnim(id);

        view = findViewById(id);

        view.startAnimation(pressAnimation);
    }

    /**
     * Replaces pressAnimation with a newly loaded push_in animation whose end listener switches on
     * the captured id. onClick must call this before starting the animation, because the field is
     * null until the first call.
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
                    case R.id.prize_detail_ivSevenMatches:
                        // The text is built from the fields at the moment the animation ends. A
                        // stored 1500 prize gives "Jackpot amount for the current lottery is $
                        // 1500 USD.", and before any response the amount part is just "$ .".
                        showDialog(mContext, "Jackpot amount for the current lottery is $ " + strSeventhJackpotPrize + ".", strJackpotImage);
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

    /*Get Current user Prize Details */

    private void getPrizeDetails() {

        // The POST parameters are the user id and its encoded form. If building them throws, the
        // partly filled map is still sent.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.GET_PRIZE_DETAIL, getPrizeDetailsSuccessListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                try {
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // The dialog opens before queueing, and both the success and error listeners close it.
        showProgress();
        mQueue.add(request);
    }


    /* Prize Details Success Response*/
    private Response.Listener<String> getPrizeDetailsSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                AppConstants.LOG_JSON_DATA(response);

                stopProgress();
                // The layout is shown and faded in before parsing, so it appears even when the
                // JSON below fails to parse.
                linParent.setVisibility(View.VISIBLE);
                linParent.startAnimation(alphaAnimation);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        // getJSONObject throws when "lottery" is missing. Control then jumps to
                        // the catch, leaving the image and every prize view unset.
                        JSONObject jsonObjectLottery = jsonObject.getJSONObject("lottery");
                        strJackpotImage = jsonObjectLottery.optString("image");

                        // optJSONArray gives null when "prizes" is missing or not an array, and
                        // setPrizeDetailsToView then changes nothing.
                        JSONArray jsonArrayPrizeDetails = jsonObjectLottery.optJSONArray("prizes");

                        setPrizeDetailsToView(jsonArrayPrizeDetails);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void showProgress() {

        // Each call replaces mProgress, so stopProgress can only close the most recent dialog.
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {

        // Covers the case where no request was ever sent (null) and the case where the dialog is
        // already closed.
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
                    // When the error text equals the deactivation string, ignoring case, login
                    // opens in a cleared task with a flag to show the notice. The stored user is
                    // then logged out and this screen finishes.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    finish();
                } else {
                    // Any other error goes to a short snackbar, including one whose message is
                    // null.
                    showSnackBar(error.getMessage());
                }
            }
        };
    }

    public void showSnackBar(String message) {

        // Anchored to the snackbarPosition view; the snackbar's own text view is turned white
        // before showing.
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();

    }

    /**
     * Same as showSnackBar but with the long duration, used for the offline notice.
     */
    public void showSnackBarForLong(String message) {

        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /*parsing Prize details from jSon and set it into the view*/

    private void setPrizeDetailsToView(JSONArray jsonArrayPrizeDetails) {

        int numberOfMatches = 0;
        long prizeAmount = 0;
        String prizeUSDAmount = "";
        // A null array leaves every prize view and the jackpot field untouched.
        if (jsonArrayPrizeDetails != null) {

            try {
                for (int i = 0; i < jsonArrayPrizeDetails.length(); i++) {


                    JSONObject jsonObjectPrizeDetail = jsonArrayPrizeDetails.getJSONObject(i);
                    // optInt gives 0 when number_match is missing, which falls to the default case
                    // and is skipped.
                    numberOfMatches = jsonObjectPrizeDetail.optInt("number_match");
                    prizeAmount = jsonObjectPrizeDetail.optLong("prize");
                    prizeUSDAmount = "" + jsonObjectPrizeDetail.optString("prize_usd");

                    // Tiers 4 to 6 show prize_usd with " USD" appended, while tier 3 shows
                    // prize_usd bare. Tier 7 is only stored for the dialog and uses the numeric
                    // prize, not prize_usd. For example, {number_match:5, prize_usd:"20"} shows
                    // "20 USD". If a tier appears twice, the later entry wins.
                    switch (numberOfMatches) {

                        case 3:
                            tvThreeMatches.setText("" + prizeUSDAmount);
                            break;
                        case 4:
                            tvFourMatches.setText(prizeUSDAmount + " USD");
                            break;

                        case 5:
                            tvFiveMatches.setText(prizeUSDAmount + " USD");
                            break;

                        case 6:
                            tvSixMatches.setText(prizeUSDAmount + " USD");
                            break;

                        case 7:
                            strSeventhJackpotPrize = prizeAmount + " USD";
                            break;

                        default:
                            break;

                    }
                }
            } catch (JSONException e) {
                // getJSONObject(i) throws when an element is not an object. That ends the loop,
                // but views already set by earlier entries keep their text.
                e.printStackTrace();
            }
        }
    }

    public void showDialog(Context context, String desc, String jackpotImage) {
        // Builds a title-less dialog that uses the DialogAnim window animations. The image loader
        // fills the jackpot image from the URL using the app's default options. The OK button only
        // dismisses the dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.setContentView(R.layout.layout_jackpot_dialog);

        ImageView ivJackpot = (ImageView) dialog.findViewById(R.id.layout_jackpot_ivJackpot);
        ImageLoader.getInstance().displayImage(jackpotImage, ivJackpot, AppConstants.defaultOptions);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.dialog_wish_desc);
        tvDescription.setText(desc);

        Button btnOK = (Button) dialog.findViewById(R.id.btn_okay);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }
}
