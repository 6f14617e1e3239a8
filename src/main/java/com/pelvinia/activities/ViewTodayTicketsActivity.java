/*
 * Shows the logged-in user's tickets for today under a live countdown to the next draw. onCreate
 * builds the views and adapter, starts a one-second CountDownTimer seeded from
 * AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW and, only when online, queues a Volley POST whose
 * listeners either fill listTicketNumbers and refresh mAdapter or show the error text. Each tick
 * writes the remaining seconds back into that shared static, so it stays current for any other
 * code that reads it. When five seconds remain, the screen replaces the whole task with
 * MainActivity.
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

public class ViewTodayTicketsActivity extends AppCompatActivity implements
        View.OnClickListener,
        ViewSwitcher.ViewFactory {

    private View coordinatorLayoutView;

    private TextSwitcher tvDays, tvHours, tvMins, tvSecs;
    /**
     * Guards the cancel in onDestroy; it is set only after startTimer has built countDownTimer, so
     * a destroy before that point never touches a null timer.
     */
    private boolean timerHasStarted = false;
    private CountDownTimer countDownTimer;

    /**
     * Tick period in milliseconds; onTick's division by 1000 and the conversion in startTimer both
     * assume one-second steps.
     */
    private final long interval = 1000;
    private AlphaAnimation alphaAnimation;
    /**
     * Lets setTimerToView fade the four counters in on the first tick only, not on every second.
     */
    private boolean isFirstTime = true;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private Toolbar toolBar;


    private TextView tvError;
    private RecyclerView rvListOfTickets;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyProgressDialog mProgress;
    private RequestQueue mQueue;

    private TicketNumberSelectionAdapter mAdapter;
    /**
     * Handed to mAdapter in initialize; the success listener appends to it and then calls
     * notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private ArrayList<LotteryNumber> listTicketNumbers = new ArrayList<LotteryNumber>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_today_tickets);

        mContext = this;

        //Setting Request Queue
        mQueue = VolleySetup.getRequestQueue();

        layoutInflater = getLayoutInflater();
        // Must run before startTimer and getTodayTicket, because the timer ticks and the network
        // listeners write into the switchers, list and adapter it creates.
        initialize();
        adjustToolBar();
        // The shared value is in seconds, for example 90 becomes a 90000 ms timer ticking every
        // 1000 ms.
        startTimer(AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW);
        // Offline, no request is sent and only a long snackbar appears, so the ticket list stays
        // empty.
        if(AppConstants.isConnectedToInternet(mContext)) getTodayTicket();
        else showSnackBarForLong(getString(R.string.network_issue));
    }

    private void initialize() {
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        tvDays = (TextSwitcher) findViewById(R.id.dashboard_tvDays);
        tvHours = (TextSwitcher) findViewById(R.id.dashboard_tvHours);
        tvMins = (TextSwitcher) findViewById(R.id.dashboard_tvMins);
        tvSecs = (TextSwitcher) findViewById(R.id.dashboard_tvSecs);
        // Each TextSwitcher calls makeView to build its two child TextViews, so the factory must
        // be set before any setText.
        tvDays.setFactory(this);
        tvHours.setFactory(this);
        tvMins.setFactory(this);
        tvSecs.setFactory(this);

        // Fades from transparent to opaque over one second; the same instance is started on all
        // four switchers.
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);

        tvError = (TextView)findViewById(R.id.fragment_view_today_tickets_tvError);
        rvListOfTickets = (RecyclerView)findViewById(R.id.fragment_view_today_tickets_rvListOfTickets);

        mLayoutManager = new LinearLayoutManager(mContext);
        rvListOfTickets.setLayoutManager(mLayoutManager);
        mAdapter = new TicketNumberSelectionAdapter(mContext, listTicketNumbers);
        rvListOfTickets.setAdapter(mAdapter);
    }

    private void adjustToolBar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        TextView tvHeader = (TextView) findViewById(R.id.tv_title);
        tvHeader.setText(AppConstants.getCurrentDateForTheHeader());
        // The back arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dummy, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation behaves like the back key; the call still falls through to super
            // afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public View makeView() {
        // Inflated with no parent because the TextSwitcher attaches the view itself.
        TextView tv = (TextView) layoutInflater.inflate(R.layout.layout_date_textview, null);
        return tv;
    }

    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_SHORT);

        // Changing message text color

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        snackbar.show();
    }

    public void showSnackBarForLong(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);

        // Changing message text color

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        snackbar.show();
    }

    //<editor-fold desc="CountDownTimer"  defaultstate="collapsed">
    private void startTimer(long startTime) {
        // Seconds to milliseconds, for example 3600 becomes 3600000.
        countDownTimer = new MyCountDownTimer(startTime * 1000, interval);
        countDownTimer.start();
        timerHasStarted = true;
    }

    @Override
    protected void onDestroy() {
        if (timerHasStarted) {
            // Stops further ticks so setTimerToView cannot touch views or launch MainActivity
            // after this screen is gone.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Shows all zeros at the end; the delayed Runnable posted after it has an empty body.
            setTimerToView(0);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so anything from 5999 ms down to 5000 ms reports 5
            // seconds.
            setTimerToView(millisUntilFinished / 1000);
        }
    }

    private void setTimerToView(long totalSecondsRemaining) {
        // Written back on every tick so the shared static always holds the latest remaining
        // seconds.
        AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW = totalSecondsRemaining;
        // Using DecimalFormat format method we can create a string of required format.
        NumberFormat f = new DecimalFormat("00");

        // The "00" pattern pads to at least two digits: 7 becomes "07", while 123 still prints as
        // "123".
        tvDays.setText("" + f.format(AppConstants.getDays(totalSecondsRemaining)));
        tvHours.setText("" + f.format(AppConstants.getHours(totalSecondsRemaining)));
        tvMins.setText("" + f.format(AppConstants.getMinutes(totalSecondsRemaining)));

        // The fade starts after days, hours and minutes have their first text, before seconds are
        // set.
        if (isFirstTime) {
            tvDays.startAnimation(alphaAnimation);
            tvHours.startAnimation(alphaAnimation);
            tvMins.startAnimation(alphaAnimation);
            tvSecs.startAnimation(alphaAnimation);
            isFirstTime = false;
        }

        tvSecs.setText("" + f.format(AppConstants.getSeconds(totalSecondsRemaining)));
        // Exact match on five seconds: MainActivity starts in a cleared task and this activity
        // finishes, which cancels the timer through onDestroy.
        if (totalSecondsRemaining == 5) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    //</editor-fold>

    //<editor-fold desc="show and stop progress"  defaultstate="collapsed">
    private void showProgress() {
        // The dialog is shown with an empty title and message.
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        // The null check covers a call before showProgress ever ran, and isShowing keeps a
        // dismissed dialog from being cancelled again.
        if (mProgress != null && mProgress.isShowing()) mProgress.cancel();
    }
    //</editor-fold>

    //<editor-fold desc="WebService"  defaultstate="collapsed">

    private void getTodayTicket() {
        // Fresh listeners are built for each request and send their results back to this
        // activity's views.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST,
                Webservices.VIEW_TODAY_TICKET,
                successListener(),
                errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    // The date field is sent as the fixed string "-1".
                    params.put("date", "-1");
                    // The same user id, passed through AppConstants.encode.
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // The dialog is shown before queueing; both listeners call stopProgress.
        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                stopProgress();
                // On any success the error view is hidden and the list shown, even when the
                // response holds no tickets.
                tvError.setVisibility(View.GONE);
                rvListOfTickets.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject != null) {
                        // optJSONArray gives null when "ticket" is missing or is not an array;
                        // nothing is added, but the adapter is still notified.
                        JSONArray jsonArrayTickets = jsonObject.optJSONArray("ticket");
                        if(jsonArrayTickets != null) {
                            for(int i =0 ; i< jsonArrayTickets.length(); i++) {
                                JSONObject jsonObjectTicket = jsonArrayTickets.getJSONObject(i);
                                // optString gives "" for a missing field, and such tickets are
                                // skipped.
                                String number = "" + jsonObjectTicket.optString("number");
                                if (!TextUtils.isEmpty(number)) {
                                    // Comma-separated values, for example "3,14,22" gives
                                    // ["3","14","22"], which AppConstants turns into one
                                    // LotteryNumber.
                                    String[] numberArrays = number.split(",");
                                    LotteryNumber lotteryNumber = AppConstants.getLotteryNumberFromString(numberArrays);
                                    // Appends without clearing, so each response adds to whatever
                                    // the list already holds.
                                    listTicketNumbers.add(lotteryNumber);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; tickets added before the failure stay in the
                    // list, but the adapter is not notified of them.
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
                // The error path shows the VolleyError message in place of the list.
                tvError.setVisibility(View.VISIBLE);
                rvListOfTickets.setVisibility(View.GONE);
                tvError.setText(error.getMessage());
                stopProgress();
                // Handling account deactivation Issue
                if (getString(R.string.account_deactivation_message).equalsIgnoreCase(error.getMessage())) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    finish();
                }
            }
        };
    }

    //</editor-fold>
}
