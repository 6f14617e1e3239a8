package com.pelvinia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.adapters.WinnerHistoryAdapter;
import com.pelvinia.model.Winner;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.utils.SimpleDividerItemDecoration;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the jackpot winners or the other winners, as the boolean extra "isJackpotWinners" picks.
 * The search field filters the loaded list by name.
 */
public class WinnerHistoryActivity extends AppCompatActivity {

    private Context mContext;
    private Toolbar toolBar;
    private MyProgressDialog mProgress;
    private RequestQueue mQueue;
    private View coordinatorLayoutView;
    private EditText etSearch;
    private TextView tvError;
    private RecyclerView rvWinners;
    private RecyclerView.LayoutManager mLayoutManager;
    private WinnerHistoryAdapter mAdapter;
    private ArrayList<Winner> listWinners = new ArrayList<Winner>();
    private boolean isJackpotWinners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner_history);

        mContext = WinnerHistoryActivity.this;
        mQueue = VolleySetup.getRequestQueue();
        isJackpotWinners = getIntent().getBooleanExtra("isJackpotWinners", false);
        setUpToolbar();
        initialize();
        if (AppConstants.isConnectedToInternet(mContext)) {
            getWinners();
        } else {
            showSnackBarForLong(getString(R.string.network_issue));
        }
    }

    public void setUpToolbar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (isJackpotWinners) {
            tvTitle.setText(getResources().getString(R.string.jackpot_winners_header));
        } else {
            tvTitle.setText(getResources().getString(R.string.other_winners_header));
        }
    }

    private void initialize() {
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        tvError = (TextView) findViewById(R.id.winner_history_tvError);
        etSearch = (EditText) findViewById(R.id.winner_history_etSearch);
        rvWinners = (RecyclerView) findViewById(R.id.winner_history_rvWinners);
        mLayoutManager = new LinearLayoutManager(mContext);
        rvWinners.setLayoutManager(mLayoutManager);
        rvWinners.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        mAdapter = new WinnerHistoryAdapter(mContext, listWinners);
        rvWinners.setAdapter(mAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.filter(s.toString());
            }
        });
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

    /*Get the jackpot winners or the other winners*/

    private void getWinners() {

        String url = isJackpotWinners ? Webservices.GET_JACKPOT_WINNERS : Webservices.GET_OTHER_WINNERS;
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, url, getWinnersSuccessListener(), errorListener()) {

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

    private Response.Listener<String> getWinnersSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                AppConstants.LOG_JSON_DATA(response);
                stopProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayWinners = jsonObject.optJSONArray("winner");

                    if (jsonArrayWinners != null) {
                        for (int i = 0; i < jsonArrayWinners.length(); i++) {
                            JSONObject jsonObjectWinner = jsonArrayWinners.getJSONObject(i);

                            Winner winner = new Winner();
                            winner.setName("" + jsonObjectWinner.optString("name"));
                            winner.setDate("" + AppConstants.convertDateFormat(jsonObjectWinner.optString("date")));
                            winner.setPrize("" + jsonObjectWinner.optString("prize"));
                            winner.setTicketNumber("" + jsonObjectWinner.optString("number"));
                            winner.setImage("" + jsonObjectWinner.optString("image"));
                            listWinners.add(winner);
                        }
                    }
                    mAdapter.setListWinnersForSearch(listWinners);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
                    tvError.setText(error.getMessage());
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    public void showSnackBarForLong(String message) {

        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
