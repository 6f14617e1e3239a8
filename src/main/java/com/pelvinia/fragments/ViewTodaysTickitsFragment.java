/*
 * Lists the current user's ticket numbers under a live draw countdown, requesting them with a
 * fixed date value of -1 rather than a date taken from arguments. The first onCreateView sets up
 * the host toolbar, the countdown TextSwitchers and the RecyclerView. It also starts a
 * CountDownTimer seeded from AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW and queues a Volley
 * POST if a connection exists. Parsed numbers are appended to the list the adapter was built with;
 * a failure either logs out a deactivated user or shows the server message. Every tick stores the
 * remaining seconds back into that shared static for the next countdown to start from.
 */
package com.pelvinia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.adapters.TicketNumberSelectionAdapter;
import com.pelvinia.model.LotteryNumber;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.utils.SimpleDividerItemDecoration;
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

/**
 * makeView supplies the TextViews that each countdown TextSwitcher swaps between.
 */
public class ViewTodaysTickitsFragment extends Fragment implements View.OnClickListener, ViewSwitcher.ViewFactory {

    /**
     * Must hold the inflater before initialize, since setFactory immediately calls makeView, which
     * reads it.
     */
    private LayoutInflater layoutInflater;
    private RequestQueue mQueue;

    private View root;
    private Context mContext;
    private MyProgressDialog mProgress;
    /**
     * Built in the constructor so the adapter receives a non-null list; responses only ever append
     * to it.
     */
    private ArrayList<LotteryNumber> listTicketNumbers;
    private RecyclerView rvListOfTickets;
    private RecyclerView.LayoutManager mLayoutManager;
    private TicketNumberSelectionAdapter mAdapter;

    //Timer stuff

    private final long interval = 1 * 1000;
    /**
     * Stays null if onCreateView never builds the view; timerHasStarted records whether there is
     * anything to cancel.
     */
    private CountDownTimer countDownTimer;
    private boolean timerHasStarted = false;
    private TextSwitcher tvDays, tvHours, tvMins, tvSecs;
    private AlphaAnimation alphaAnimation;
    /**
     * Starts true and flips after the first update, so the one-second fade plays once per
     * instance.
     */
    private boolean isFirstTime = true;

    public ViewTodaysTickitsFragment() {
        this.listTicketNumbers = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView returns the cached root, so the timer and the request are not
        // started twice.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_view_today_tickets, container, false);
            layoutInflater = inflater;
            mContext = getActivity();
            mQueue = VolleySetup.getRequestQueue();
            adjustToolBar();
            initialize();
            // Seconds here, milliseconds inside startTimer: 90 becomes a 90000 ms run.
            startTimer(AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW);
            // Without a connection only a long snackbar appears; the countdown runs regardless.
            if (AppConstants.isConnectedToInternet(mContext)) {
                getTodayTicket();
            } else {
                ((MainActivity) getActivity()).showSnackBarForLong(getString(R.string.network_issue));
            }
        }
        return root;
    }

    private void initialize() {
        //Timer Initialization
        tvDays = (TextSwitcher) root.findViewById(R.id.dashboard_tvDays);
        tvHours = (TextSwitcher) root.findViewById(R.id.dashboard_tvHours);
        tvMins = (TextSwitcher) root.findViewById(R.id.dashboard_tvMins);
        tvSecs = (TextSwitcher) root.findViewById(R.id.dashboard_tvSecs);

        // Each setFactory call inflates that switcher's two children through makeView right away.
        tvDays.setFactory(this);
        tvHours.setFactory(this);
        tvMins.setFactory(this);
        tvSecs.setFactory(this);

        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);

        //List Initialization

        rvListOfTickets = (RecyclerView) root.findViewById(R.id.fragment_view_today_tickets_rvListOfTickets);
        mLayoutManager = new LinearLayoutManager(mContext);
        rvListOfTickets.setLayoutManager(mLayoutManager);
        // The same list object the success listener fills, so a notify is all the RecyclerView
        // needs.
        mAdapter = new TicketNumberSelectionAdapter(mContext, listTicketNumbers);
        rvListOfTickets.setAdapter(mAdapter);
        rvListOfTickets.addItemDecoration(
                new SimpleDividerItemDecoration(mContext));

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The casts assume a MainActivity host that has tv_title and a support action bar.
     */
    private void adjustToolBar() {
        TextView tvHeader = (TextView) getActivity().findViewById(R.id.tv_title);
        tvHeader.setText(AppConstants.getCurrentDateForTheHeader());
        ((MainActivity) getActivity()).disableNavigationAndEnableBack();
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    private void showProgress() {
        // Overwrites any earlier dialog reference, so only the newest dialog can be cancelled.
        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {
        // A no-op when nothing is showing, which lets either listener call it.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Turns this fragment's options menu off whenever its view state is restored.
        setHasOptionsMenu(false);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Volley reads getParams when it encodes the body, after this method has returned.
     */
    private void getTodayTicket() {
        final VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST,
                Webservices.VIEW_TODAY_TICKET,
                successListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                try {
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    // The date sent is always the literal -1; no argument or selection feeds it.
                    params.put("date", "-1");
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                } catch (Exception e) {
                    // A thrown exception leaves the map with only the entries put before it.
                    e.printStackTrace();
                }
                return params;
            }
        };
        // The dialog is shown before queueing, and both listeners close it.
        showProgress();
        mQueue.add(request);
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.LOG_JSON_DATA(response);
                // Stopped before parsing, so malformed JSON still closes the dialog.
                stopProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // An absent or non-array "ticket" adds nothing, yet the adapter is still
                        // refreshed.
                        JSONArray jsonArrayTickets = jsonObject.optJSONArray("ticket");
                        if (jsonArrayTickets != null) {
                            for (int i = 0; i < jsonArrayTickets.length(); i++) {
                                // A non-object element throws; entries added before it remain in
                                // the list, but the adapter is not notified.
                                JSONObject jsonObjectTicket = jsonArrayTickets.getJSONObject(i);
                                // A missing "number" yields an empty string, still producing an
                                // entry.
                                String number = "" + jsonObjectTicket.optString("number");
                                listTicketNumbers.add(new LotteryNumber(number));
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
                // Returning here avoids getString and the casts when the fragment is no longer
                // attached.
                if (getActivity() == null) return;
                // Case-insensitive match against a localized message; a null error message never
                // matches and falls to the snackbar.
                if (getString(R.string.account_deactivation_message).equalsIgnoreCase(error.getMessage())) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    // The login activity opens in a new task, and the existing stack is cleared
                    // before this activity finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    getActivity().finish();
                } else {
                    ((MainActivity) getActivity()).showSnackBar(error.getMessage());
                }
            }
        };
    }

    @Override
    public View makeView() {
        // The switcher needs a TextView child, so that layout's root has to be one.
        TextView tv = (TextView) layoutInflater.inflate(R.layout.layout_date_textview, null);
        return tv;
    }

    //Timer Stuff
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Forces a final display of 00 in every field, since the last onTick can stop above
            // zero.
            setTimerToView(0);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncating division: 1999 ms remaining displays as 1 second.
            setTimerToView(millisUntilFinished / 1000);
        }
    }

    private void startTimer(long startTime) {
        // The seconds argument is scaled to milliseconds; ticks arrive every interval, 1000 ms.
        countDownTimer = new MyCountDownTimer(startTime * 1000, interval);
        countDownTimer.start();
        timerHasStarted = true;
    }

    @Override
    public void onDestroy() {
        // Skips cancel when no timer was ever created.
        if (timerHasStarted) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setTimerToView(long totalSecondsRemaining) {
        // Persisting the value lets the next screen's countdown resume from here, or from 0 once
        // finished.
        AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW = totalSecondsRemaining;
        // The "00" pattern pads single digits, so 4 shows as 04.
        NumberFormat f = new DecimalFormat("00");
        tvDays.setText("" + f.format(AppConstants.getDays(totalSecondsRemaining)));
        tvHours.setText("" + f.format(AppConstants.getHours(totalSecondsRemaining)));
        tvMins.setText("" + f.format(AppConstants.getMinutes(totalSecondsRemaining)));
        if (isFirstTime) {
            tvDays.startAnimation(alphaAnimation);
            tvHours.startAnimation(alphaAnimation);
            tvMins.startAnimation(alphaAnimation);
            tvSecs.startAnimation(alphaAnimation);
            isFirstTime = false;
        }
        tvSecs.setText("" + f.format(AppConstants.getSeconds(totalSecondsRemaining)));
    }
}
