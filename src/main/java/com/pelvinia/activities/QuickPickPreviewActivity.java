/*
 * Builds lottery tickets of seven distinct random numbers and submits them for the logged-in user.
 * The "isAllTickets" extra chooses between one ticket per remaining ticket stored in preferences
 * and a single ticket in a list that ignores touches. Tapping Done plays a press animation, and at
 * its end, if online, the tickets are posted as a JSON array of strings. On success the server's
 * remaining count is saved and broadcast locally, and the server message is returned to the caller
 * as the activity result. Errors either log out a deactivated user or show a snackbar.
 */
package com.pelvinia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPickPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private Toolbar toolBar;
    private RecyclerView rvListOfTickets;
    private RecyclerView.LayoutManager mLayoutManager;
    private TicketNumberSelectionAdapter mAdapter;
    /**
     * The same list object is given to the adapter, so tickets added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<LotteryNumber> listTicketNumbers = new ArrayList<>();
    private Animation pressAnimation;
    private TextView tvDone;
    private View coordinatorLayoutView;
    private RequestQueue mQueue;
    private MyProgressDialog mProgress;
    /**
     * Set only after a successful submit; onBackPressed checks it to decide whether to return
     * RESULT_OK.
     */
    private boolean isTicketAdded;
    /**
     * Action of the local broadcast sent after a submit, carrying the "remainingTickets" extra.
     */
    public static final String UPDATE_REMAINING_TICKET_COUNT = "update_remaining_ticket_count";
    /**
     * Defaults to false when the extra is absent, which yields a single ticket.
     */
    private boolean isAllTickets;

    /*Blocks touches on the list when only one ticket is generated*/
    RecyclerView.OnItemTouchListener disableWhenOneTicket = new RecyclerViewDisabler();
    /**
     * Unseeded, so each screen opening draws a different set of numbers.
     */
    Random generator = new Random();
    /**
     * Server message from the last successful submit, put into the result intent as "message".
     */
    private String strQuickPickMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pick_preview);

        mContext = QuickPickPreviewActivity.this;

        mQueue = VolleySetup.getRequestQueue();
        initialize();
        adjustToolBar();

        isAllTickets = getIntent().getBooleanExtra("isAllTickets", false);

        if (isAllTickets) {
            generateAllRemainingRandomTickets();
        } else {
            // For a single ticket, scrolling is halted and the disabler consumes every touch, so
            // the list can be neither scrolled nor tapped.
            rvListOfTickets.stopScroll();
            rvListOfTickets.stopNestedScroll();
            rvListOfTickets.addOnItemTouchListener(disableWhenOneTicket);
            listTicketNumbers.add(generateOneTicket());
        }
        // Needed because tickets are added after the adapter was attached in initialize.
        mAdapter.notifyDataSetChanged();
    }

    private void initialize() {
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        tvDone = (TextView) findViewById(R.id.fragment_quick_pick_tvDone);
        tvDone.setOnClickListener(this);
        rvListOfTickets = (RecyclerView) findViewById(R.id.fragment_quick_pick_rvListOfTickets);
        mLayoutManager = new LinearLayoutManager(mContext);
        rvListOfTickets.setLayoutManager(mLayoutManager);
        mAdapter = new TicketNumberSelectionAdapter(mContext, listTicketNumbers);
        rvListOfTickets.setAdapter(mAdapter);
    }

    private void adjustToolBar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        TextView tvHeader = (TextView) findViewById(R.id.tv_title);
        // The header shows the current date from AppConstants instead of a fixed title.
        tvHeader.setText(AppConstants.getCurrentDateForTheHeader());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dummy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, which goes through the overridden onBackPressed; every item still
        // reaches the superclass.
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

        int id = view.getId();
        // The action runs when the press animation ends, so a fresh animation carrying the clicked
        // id is prepared before starting it.
        prepareAnim(id);

        view = findViewById(id);

        view.startAnimation(pressAnimation);
    }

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
                    case R.id.fragment_quick_pick_tvDone:
                        try {
                            // toString(4) can throw JSONException. The catch then skips the
                            // connectivity check and the submit entirely.
                            AppConstants.LOG_ERROR("JsonArray TO Send -->" + getJsonArrayOfList().toString(4));
                            if (AppConstants.isConnectedToInternet(mContext)) {
                                addTicketToServer();
                            } else {
                                showSnackBarForLong(getString(R.string.network_issue));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

    /*Generate one random ticket for each ticket the user has remaining*/

    private void generateAllRemainingRandomTickets() {

        // The bound is re-read from preferences on each pass; a stored 3 gives three tickets, and
        // 0 or less leaves the list empty.
        for (int i = 0; i < AppConstants.getRemainingTicketsFromPreference(); i++) {
            listTicketNumbers.add(generateOneTicket());
        }
    }


    /*Generate just one Ticket*/
    private LotteryNumber generateOneTicket() {

        String strNumber = "";
        // Builds a comma string such as "4,9,12,30,7,21,15". A duplicate draw steps i back so the
        // same slot is drawn again; for example, draws 4, 9, 4 leave "4,9," and the second 4 is
        // redrawn. Only the seventh number gets no trailing comma.
        for (int i = 0; i < 7; i++) {

            // nextInt(max) + 1 gives numbers from 1 up to the maximum inclusive.
            int randomNumber = generator.nextInt(AppConstants.getMaxTicketNumber()) + 1;

            if (isNumberAlreadyExistsInTheTicket(strNumber, randomNumber)) {
                i--;
            } else {
                if (i == 6) {
                    strNumber += randomNumber;
                } else {
                    strNumber += randomNumber + ",";
                }
            }
        }
        String[] numberArrays = strNumber.split(",");

        LotteryNumber lotteryNumber = AppConstants.getLotteryNumberFromString(numberArrays);
        // The full comma string is stored as the number, and it is what getJsonArrayOfList later
        // sends.
        lotteryNumber.setNumber(strNumber);
        return lotteryNumber;
    }

    /* Checks Whether Number Generated Already Exists In That 7 Number Ticket*/
    private boolean isNumberAlreadyExistsInTheTicket(String ticketNumber, int numberForCheck) {

        // An empty string means nothing is drawn yet, so the answer is false. Otherwise split
        // drops the trailing empty part, so "4,9," checks only 4 and 9.
        boolean isNumberAlreadyExists = false;
        if (!TextUtils.isEmpty(ticketNumber)) {

            String[] ticketNumberArray = ticketNumber.split(",");
            for (int i = 0; i < ticketNumberArray.length; i++) {
                if (Integer.parseInt(ticketNumberArray[i]) == numberForCheck) {
                    isNumberAlreadyExists = true;
                    break;
                }
            }
        }
        return isNumberAlreadyExists;
    }

    /*Converting List of Tickets to Json Array to Send Server */
    private JSONArray getJsonArrayOfList() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < listTicketNumbers.size(); i++) {
            // One string per ticket in list order, e.g. ["4,9,12,30,7,21,15"].
            jsonArray.put(listTicketNumbers.get(i).getNumber());
        }

        return jsonArray;
    }

    private void addTicketToServer() {

        // The POST body holds the user id, the ticket array as a string, and the encoded id. It is
        // logged before being returned to Volley.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Webservices.ADD_SINGLE_TICKET, addTicketToServerSuccessListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                try {
                    params.put("user_id", "" + AppConstants.getCurrentLoggedInUserId());
                    params.put("tickets", "" + getJsonArrayOfList().toString()); // sending JSOnArray
                    params.put("encrypted_data", "" + AppConstants.encode("" + AppConstants.getCurrentLoggedInUserId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConstants.LOG_PARAMS(params);
                return params;
            }
        };

        // Opened before queueing and closed by either listener.
        showProgress();
        mQueue.add(request);
    }

    private void showProgress() {

        mProgress = MyProgressDialog.show(mContext, "", "");
    }

    private void stopProgress() {

        // Covers the case where no request was sent and the case where the dialog is already
        // closed.
        if (mProgress != null && mProgress.isShowing()) {

            mProgress.cancel();
        }
    }

    /*add Ticket to Server success Listener*/

    private Response.Listener<String> addTicketToServerSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                AppConstants.LOG_JSON_DATA(response);
                stopProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        // getString throws when "message" is missing. Control then jumps to the
                        // catch: nothing is saved or broadcast, and the screen stays open.
                        String message = "" + jsonObject.getString("message");
                        strQuickPickMessage = message;
                        isTicketAdded = true;
                        // optInt gives 0 when the key is missing, and that 0 is still saved and
                        // broadcast.
                        int remainingTickets = jsonObject.optInt("remaining_tickets");
                        AppConstants.setRemainingTicketsToPreference(remainingTickets);
                        sendMessage(remainingTickets);
                        // Runs after isTicketAdded is set, so the overridden back handler returns
                        // RESULT_OK with the message.
                        onBackPressed();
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
                /* user deactivation conditions*/
                if (error.getMessage() != null && error.getMessage().equalsIgnoreCase(getString(R.string.account_deactivation_message))) {
                    // A deactivation message, matched ignoring case, clears the task and opens
                    // login with a flag to show the notice. The user is then logged out and this
                    // screen finishes.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("isShowUserDeactivationMessage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppConstants.logoutUser();
                    finish();
                } else {
                    // Every other error, even one with a null message, goes to a short snackbar.
                    showSnackBar(error.getMessage());
                }
            }
        };
    }

    public void showSnackBar(String message) {

        // Anchored to the snackbarPosition view; the text view inside is turned white before
        // showing.
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();

    }

    public void showSnackBarForLong(String message) {

        // Long-duration variant, used here for the offline notice on Done.
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /*Broadcast the updated remaining ticket count*/

    private void sendMessage(int remainingTickets) {

        // Sent through LocalBroadcastManager, so only receivers registered with it in this app get
        // the new count.
        Intent intent = new Intent(UPDATE_REMAINING_TICKET_COUNT);
        intent.putExtra("remainingTickets", remainingTickets);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onBackPressed() {
        // Without a successful submit the activity finishes with no result data.
        if (isTicketAdded) {

            Intent intent = new Intent();
            intent.putExtra("message", "" + strQuickPickMessage);
            setResult(RESULT_OK, intent);
            // Closes a still-showing progress dialog before finishing.
            stopProgress();
        }
        finish();

    }

    // RecyclerViewDisabler class will disable touch on recycler view and make it stop scrolling
    public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

        /**
         * Returning true intercepts every touch, so item views and scrolling never receive them;
         * the other two callbacks deliberately do nothing.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
