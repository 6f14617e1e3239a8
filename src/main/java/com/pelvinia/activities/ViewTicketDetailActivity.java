/*
 * Shows a countdown and the tickets for the date passed in the "selectedDate" extra. onCreate
 * reads the extra, wires views and the adapter, starts a countdown from the static
 * AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW, then posts one request if online. Each tick
 * writes the remaining seconds back to that static field and fills four TextSwitchers. The success
 * listener reads the "ticket" array, splits each comma-separated "number" into a LotteryNumber,
 * and appends it to the list the adapter already holds before notifying. The error listener either
 * logs out to a cleared login task on the deactivation message or shows the message in a snackbar.
 */
package com.pelvinia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.adapters.TicketNumberSelectionAdapter;
import com.pelvinia.model.LotteryNumber;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTicketDetailActivity extends AppCompatActivity implements View.OnClickListener, ViewSwitcher.ViewFactory {

    private View coordinatorLayoutView;
    private TextSwitcher tvDays, tvHours, tvMins, tvSecs;
    private AlphaAnimation alphaAnimation;
    /**
     * Set only by startTimer; onDestroy cancels the timer only when this is true.
     */
    private boolean timerHasStarted = false;
    private CountDownTimer countDownTimer;
    /**
     * Tick period in milliseconds, so onTick runs about once a second.
     */
    private final long interval = 1 * 1000;
    private Toolbar toolBar;
    private MyProgressDialog mProgress;
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Lets the fade-in play only on the first setTimerToView call.
     */
    private boolean isFirstTime = true;

    private RecyclerView rvListOfTickets;
    private TicketNumberSelectionAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The same list object is handed to the adapter in initialize and later appended to, so
     * reassigning it would leave the adapter showing the old list.
     */
    private ArrayList<LotteryNumber> listTicketNumbers = new ArrayList<>();

    private LayoutInflater layoutInflater;
    /**
     * Used for the header text and sent as the "date" parameter.
     */
    private String selectedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_today_tickets);

        mContext = this;
        mQueue = VolleySetup.getRequestQueue();
        // getStringExtra returns null when the extra is absent; the "" + concatenation in
        // getParams would then send the text "null".
        selectedDate = getIntent().getStringExtra("selectedDate");
        // Must be set before initialize, because setFactory calls makeView right away and makeView
        // uses this inflater.
        layoutInflater = getLayoutInflater();

        initialize();
        adjustToolBar();

        // The value is in seconds; startTimer converts it to milliseconds.
        startTimer(AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW);

        if (AppConstants.isConnectedToInternet(mContext)) {

            getTodayTicket();
        } else {
            showSnackBarForLong(getString(R.string.network_issue));
        }
    }

    private void initialize() {

        // set up snack bar position
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);

        //initial set up
        tvDays = (TextSwitcher) findViewById(R.id.dashboard_tvDays);
        tvHours = (TextSwitcher) findViewById(R.id.dashboard_tvHours);
        tvMins = (TextSwitcher) findViewById(R.id.dashboard_tvMins);
        tvSecs = (TextSwitcher) findViewById(R.id.dashboard_tvSecs);

        // Each setFactory call makes the switcher create its two child views through makeView.
        tvDays.setFactory(this);
        tvHours.setFactory(this);
        tvMins.setFactory(this);
        tvSecs.setFactory(this);

        alphaAnimation = new AlphaAnimation(0f, 1f);
        // The one-second fade matches the tick interval.
        alphaAnimation.setDuration(1000);

        // Initialize List Of Tickets
        rvListOfTickets = (RecyclerView) findViewById(R.id.fragment_view_today_tickets_rvListOfTickets);
        mLayoutManager = new LinearLayoutManager(mContext);
        rvListOfTickets.setLayoutManager(mLayoutManager);
        mAdapter = new TicketNumberSelectionAdapter(mContext, listTicketNumbers);
        rvListOfTickets.setAdapter(mAdapter);
    }

    private void adjustToolBar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);

        TextView tvHeader = (TextView) findViewById(R.id.tv_title);
        // The header shows selectedDate as reformatted by AppConstants.convertDateForHeader.
        tvHeader.setText(AppConstants.convertDateForHeader(selectedDate));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View makeView() {
        // Inflated with no parent, so the TextSwitcher adds the view itself.
        TextView tv = (TextView) layoutInflater.inflate(R.layout.layout_date_textview, null);
        return tv;
    }

    public void showSnackBar(String message) {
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

    private void startTimer(long startTime) {
        // For example, startTime 90 gives a 90000 ms timer ticking every 1000 ms.
        countDownTimer = new MyCountDownTimer(startTime * 1000, interval);
        countDownTimer.start();
        timerHasStarted = true;
    }

    @Override
    protected void onDestroy() {
        if (timerHasStarted) {
            // Stops ticks from updating views after the activity is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setTimerToView(long totalSecondsRemaining) {
        // The static field is updated on every tick, so a later startTimer call that reads it
        // starts from the latest value.
        AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW = totalSecondsRemaining;

        // The "00" pattern pads to two digits, so 5 becomes "05", while 123 stays "123".
        NumberFormat f = new DecimalFormat("00");
        tvDays.setText(f.format(AppConstants.getDays(totalSecondsRemaining)) + "");
        tvHours.setText(f.format(AppConstants.getHours(totalSecondsRemaining)) + "");
        tvMins.setText(f.format(AppConstants.getMinutes(totalSecondsRemaining)) + "");
        // The four fades start once, before the seconds text is set on the first tick.
        if (isFirstTime) {
            tvDays.startAnimation(alphaAnimation);
            tvHours.startAnimation(alphaAnimation);
            tvMins.startAnimation(alphaAnimation);
            tvSecs.startAnimation(alphaAnimation);
            isFirstTime = false;
        }
        tvSecs.setText(f.format(AppConstants.getSeconds(totalSecondsRemaining)) + "");
    }

    private void showProgress() {
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.cancel();
            }
        }
    }

    private void getTodayTicket() {
        // POST request whose form body comes from getParams, with replies going to the listeners
        // below.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.VIEW_TODAY_TICKET, successListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                try {
                    // The user id is read three times, and encrypted_data is built from the same
                    // id string as user_id.
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    params.put("date", "" + selectedDate);
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        // The dialog is shown before enqueueing, and both listeners call stopProgress.
        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        // optJSONArray returns null for a missing key or a non-array value; the
                        // list then stays unchanged, but the adapter is still notified.
                        JSONArray jsonArrayTickets = jsonObject.optJSONArray("ticket");
                        if (jsonArrayTickets != null) {
                            for (int i = 0; i < jsonArrayTickets.length(); i++) {
                                // If an entry is not an object, this throws and parsing stops;
                                // tickets already appended stay in the list, but
                                // notifyDataSetChanged is skipped.
                                JSONObject jsonObjectTicket = jsonArrayTickets.getJSONObject(i);

                                String number = "" + jsonObjectTicket.optString("number");

                                // Empty numbers are skipped; for example, "3,14,27" splits into
                                // three strings that are turned into one LotteryNumber.
                                if (!TextUtils.isEmpty(number)) {
                                    String[] numberArrays = number.split(",");
                                    LotteryNumber lotteryNumber = AppConstants.getLotteryNumberFromString(numberArrays);
                                    // The list is not cleared first, so every successful reply
                                    // appends to any earlier entries.
                                    listTicketNumbers.add(lotteryNumber);
                                }
                            }
                        }

                        mAdapter.notifyDataSetChanged();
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

                // A case-insensitive match against the deactivation text; a null message falls
                // through to the snackbar.
                if (getString(R.string.account_deactivation_message).equalsIgnoreCase(error.getMessage())) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    // The cleared task leaves login as the only screen, then logout runs and this
                    // screen finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    finish();

                } else {
                    showSnackBar(error.getMessage());
                }
            }
        };
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Sets the display and the stored static value to zero when the timer finishes.
            setTimerToView(0);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {

                }
            };
            handler.postDelayed(r, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are truncated to whole seconds; for example, 59999 becomes
            // 59.
            setTimerToView(millisUntilFinished / 1000);
        }
    }
}
