/*
 * Shows the signed-in user's lottery tickets in one RecyclerView under two tabs, winning tickets
 * and all tickets. Each tab loads page by page through Volley POST requests and can be narrowed to
 * a date range picked in a filter dialog. The first load, a tab switch or a filter change resets
 * that tab's page counter and last-page flag, installs a fresh adapter and requests page 1;
 * scrolling to the bottom then asks for further pages until the server answers is_last "y". The
 * date range fields are shared by both tabs and go into every list request. A prize claim started
 * through showClaimPrizeDialog runs through a subject and description dialog, a payment method
 * chooser and a claim request, and on success the claimed row is marked in the adapter.
 */
package com.pelvinia.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinia.R;
import com.pelvinia.adapters.MyAllTicketsAdapter;
import com.pelvinia.adapters.MyWinningTicketsAdapter;
import com.pelvinia.adapters.SingleItemSelectionAdapter;
import com.pelvinia.model.LotteryNumber;
import com.pelvinia.model.WinningLotteryNumber;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.utils.MyProgressDialog;
import com.pelvinia.utils.SimpleDividerItemDecoration;
import com.pelvinia.webservices.VolleySetup;
import com.pelvinia.webservices.VolleyStringRequest;
import com.pelvinia.webservices.Webservices;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsActivity extends AppCompatActivity implements View.OnClickListener {

	private Toolbar toolBar;

	private LinearLayout linError;
	private TextView tvError;
	private TextView tvMyWinnings, tvMyTickets;
	private ImageView ivBanner, ivTab;
	/**
	 * Anchor view for every snackbar shown by showSnackBar and showSnackBarForLong.
	 */
	private View coordinatorLayoutView;

	private Context mContext;
	private MyAllTicketsAdapter myAllTicketsAdapter;
	private RecyclerView rvListOfTickets;
	private RecyclerView.LayoutManager mLayoutManager;

	private MyProgressDialog mProgress;
	private RequestQueue mQueue;

	private MyWinningTicketsAdapter myWinningTicketsAdapter;
	/**
	 * The ticket being claimed, stored by showClaimPrizeDialog and read by updatedClaimStatus once
	 * the claim request succeeds.
	 */
	private WinningLotteryNumber mSelectedWinningLotteryNumber;
	/**
	 * Backing list of the all-tickets tab: setMyTickets clears it, each response appends to it,
	 * and the scroll listener finds the end of that tab from its size.
	 */
	private ArrayList<WinningLotteryNumber> listAllMyTickets = new ArrayList<WinningLotteryNumber>();
	/**
	 * Set from each response's is_last field ("y" in any case means true); while true the scroll
	 * listener asks for no more pages of that tab. Both are reset to false when their tab is
	 * reloaded.
	 */
	private boolean isLastWinningTicket = false, isLastMyTicket = false;
	/**
	 * Page number each tab sends next; counting starts at 1, and setMyWinnings and setMyTickets
	 * set it back to 1.
	 */
	private int pageWinningTicket = 1, pageMyTickets = 1;
	/**
	 * Active tab; chooses which list the scroll listener pages and which tab the filter dialog
	 * reloads.
	 */
	private boolean isMyWinningTicketSelected = true;

	/**
	 * Date parts last picked for each end of the range, with months zero-based as Calendar and
	 * DatePicker use them. A year of 0 means nothing is picked yet, so the picker opens at today.
	 */
	private int mFromDateDay, mFromDateMonth, mFromDateYear, mToDateDay,
			mToDateMonth, mToDateYear;

	/**
	 * Picked dates in "dd MMM, yyy" form. An empty string means that end of the range is not set,
	 * and only non-empty ones are sent as start_date or end_date.
	 */
	private String strFromDate = "", strToDate = "";
	/**
	 * Milliseconds of each picked day, used to bound the other picker; each is read only while its
	 * matching date string is non-empty.
	 */
	private long mFromDateTimeStamp = 0, mToDateTimeStamp = 0;
	private Animation shakeAnim;

	/**
	 * Payment method names taken from the first winnings response that carries a payment_method
	 * array, then kept for the rest of the activity's life.
	 */
	private ArrayList<String> mPaymentMethods = new ArrayList<String>();
	/**
	 * Payment method chosen last; it is preselected in the chooser on the next claim. Empty until
	 * a method is picked.
	 */
	private String defaultPaymentOption = "";
	/**
	 * Adapter position of the row being claimed, passed to the adapter by updatedClaimStatus.
	 */
	private int selectedClaimedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tickets);

		mContext = MyTicketsActivity.this;
		// Every request of this screen goes to this shared Volley queue.
		mQueue = VolleySetup.getRequestQueue();

		// Initialize all view id's.
		initialize();
		setUpToolbar();
		// Opens on the winnings tab and, when online, requests its first page.
		setMyWinnings();
	}

	private void initialize() {

		coordinatorLayoutView = findViewById(R.id.snackbarPosition);

		linError = (LinearLayout) findViewById(R.id.my_tickets_linError);
		tvError = (TextView) findViewById(R.id.my_tickets_tvError);

		tvMyWinnings = (TextView) findViewById(R.id.my_tickets_tvMyWinnings);
		tvMyTickets = (TextView) findViewById(R.id.my_tickets_tvMyTickets);

		tvMyWinnings.setOnClickListener(this);
		tvMyTickets.setOnClickListener(this);

		ivBanner = (ImageView) findViewById(R.id.my_tickets_ivBanner);
		ivTab = (ImageView) findViewById(R.id.my_tickets_ivTab);
		shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);

		rvListOfTickets = (RecyclerView) findViewById(R.id.my_tickets_rvTickets);
		mLayoutManager = new LinearLayoutManager(mContext);
		rvListOfTickets.setLayoutManager(mLayoutManager);
		rvListOfTickets.addItemDecoration(new SimpleDividerItemDecoration(
				getApplicationContext()));
		// Loads the next page when the last item becomes fully visible.
		rvListOfTickets.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				if (isMyWinningTicketSelected) {

					// Fetches only while the server has not reported the last page, and no
					// request is awaited (its progress dialog shows until it is answered). The
					// page number is advanced before the request because getParams reads it when
					// the request is sent.
					if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == myWinningTicketsAdapter
							.getItemCount() - 1 && isLastWinningTicket == false && !mProgress.isShowing()) {

						pageWinningTicket = pageWinningTicket + 1;

						if (AppConstants.isConnectedToInternet(mContext)) {
							getMyAllWinningTickets();
						} else {
							showSnackBarForLong(getString(R.string.network_issue));
						}
					}
				} else {

					// The all-tickets tab measures its end by the backing list's size rather than
					// by the adapter's item count.
					if (linearLayoutManager
							.findLastCompletelyVisibleItemPosition() == (listAllMyTickets
							.size() - 1) && isLastMyTicket == false && !mProgress.isShowing()) {

						pageMyTickets = pageMyTickets + 1;

						if (AppConstants.isConnectedToInternet(mContext)) {
							getAllMyTickets();
						} else {
							showSnackBarForLong(getString(R.string.network_issue));
						}
					}

				}
			}
		});

	}

	/**
	 * Hides the action bar's own title and shows the screen title in a separate TextView; the back
	 * icon's tap arrives in onOptionsItemSelected as android.R.id.home.
	 */
	public void setUpToolbar() {
		toolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(this.getResources().getString(
				R.string.my_tickets_header));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_tickets, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		// The toolbar's home button acts like the Back key.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_filter:
			// The item stays disabled for 2000 ms so fast repeated taps cannot open several filter
			// dialogs; the posted Runnable enables it again on the main thread.
			item.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					item.setEnabled(true);
				}
			}, 2000);
			showFilterDialog();

			break;

		default:
			break;
		}

		// Handled items still return the superclass result.
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {
		AppConstants.preventDoubleClick(v);
		switch (v.getId()) {
		case R.id.my_tickets_tvMyWinnings:
			// Tapping the tab that is already shown does nothing, so only a real switch resets and
			// refetches a list.
			if (!isMyWinningTicketSelected) {
				setMyWinnings();
			}
			break;

		case R.id.my_tickets_tvMyTickets:
			if (isMyWinningTicketSelected) {
				setMyTickets();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Switches to the winnings tab and requests its page 1 with the current date range. Offline,
	 * only the banner images and the tab flag change and a snackbar is shown; the list keeps
	 * whatever adapter it had.
	 */
	private void setMyWinnings() {
		// Closes a dialog still left from an earlier request before this reload opens its own.
		stopProgress();
		isMyWinningTicketSelected = true;
		ivBanner.setImageResource(R.drawable.ic_my_winnings);
		ivTab.setImageResource(R.drawable.ic_box_my_winnings);

		if (AppConstants.isConnectedToInternet(mContext)) {
			rvListOfTickets.setVisibility(View.VISIBLE);
			tvError.setVisibility(View.GONE);
			linError.setVisibility(View.GONE);

			// A new adapter over an empty list drops rows from an earlier tab or range; rows then
			// arrive through addTickets in the success listener.
			pageWinningTicket = 1;
			isLastWinningTicket = false;
			myWinningTicketsAdapter = new MyWinningTicketsAdapter(mContext,
					new ArrayList<WinningLotteryNumber>());
			rvListOfTickets.setAdapter(myWinningTicketsAdapter);

			getMyAllWinningTickets();

		} else {

			showSnackBarForLong(getString(R.string.network_issue));
		}

	}

	/**
	 * Switches to the all-tickets tab and requests its page 1 with the current date range; offline
	 * it behaves like setMyWinnings.
	 */
	private void setMyTickets() {
		stopProgress();
		isMyWinningTicketSelected = false;
		ivBanner.setImageResource(R.drawable.ic_view_ticket_banner);
		ivTab.setImageResource(R.drawable.ic_box_my_tickets);

		if (AppConstants.isConnectedToInternet(mContext)) {

			rvListOfTickets.setVisibility(View.VISIBLE);
			tvError.setVisibility(View.GONE);
			linError.setVisibility(View.GONE);

			pageMyTickets = 1;
			isLastMyTicket = false;
			// The shared list is emptied before the new adapter is built over it, because the
			// success listener appends straight into this list.
			listAllMyTickets.clear();
			myAllTicketsAdapter = new MyAllTicketsAdapter(mContext,
					listAllMyTickets);
			rvListOfTickets.setAdapter(myAllTicketsAdapter);

			getAllMyTickets();

		} else {

			showSnackBarForLong(getString(R.string.network_issue));
		}

	}

	/**
	 * Queues a request for page pageMyTickets of all the user's tickets; the answer goes to
	 * getAllMyTicketsSuccessListener or errorListener, which both close the progress dialog opened
	 * here. getParams runs when Volley sends the request, so it reads the page and range fields as
	 * they stand then.
	 */
	private void getAllMyTickets() {

		VolleyStringRequest request = new VolleyStringRequest(
				Request.Method.POST, Webservices.GET_MY_ALL_TICKETS,
				getAllMyTicketsSuccessListener(), errorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Any exception while building the map is printed and the map is returned as built
				// so far, so the request still goes out, possibly without the later keys.
				try {

					params.put("user_id", ""
							+ AppConstants.getCurrentLoggedInUserId());
					params.put(
							"encrypted_data",
							""
									+ AppConstants.encode(""
											+ AppConstants
													.getCurrentLoggedInUserId()));
					params.put("page", "" + pageMyTickets);

					// A range end is sent only when it has been picked; the filter dialog's OK
					// needs both ends and its Cancel clears both.
					if (!TextUtils.isEmpty(strFromDate)) {
						params.put("start_date", ""
								+ AppConstants.convertDateForFilter(strFromDate));
					}
					if (!TextUtils.isEmpty(strToDate)) {
						params.put("end_date", ""
								+ AppConstants.convertDateForFilter(strToDate));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		showProgress();
		mQueue.add(request);

	}

	/**
	 * Parses one page of all tickets: stores is_last, turns each element of the ticket array into
	 * a WinningLotteryNumber, appends it to listAllMyTickets and notifies the adapter once after
	 * the loop. Missing fields fall back to optString's empty string and optInt's 0. A
	 * JSONException stops parsing and is only printed.
	 */
	private Response.Listener<String> getAllMyTicketsSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				// The dialog closes before parsing, so the scroll guard lets paging go on even
				// when the body cannot be parsed.
				stopProgress();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						// Any is_last other than "y" ignoring case, a missing field included,
						// leaves further pages to fetch.
						String strIsLast = "" + jsonObject.optString("is_last");

						if (strIsLast.equalsIgnoreCase("y")) {
							isLastMyTicket = true;
						} else {
							isLastMyTicket = false;
						}

						JSONArray jsonArrayTickets = jsonObject
								.optJSONArray("ticket");
						if (jsonArrayTickets != null) {

							for (int i = 0; i < jsonArrayTickets.length(); i++) {
								JSONObject jsonObjectTicket = jsonArrayTickets
										.getJSONObject(i);

								String date = ""
										+ jsonObjectTicket
												.optString("date_return");
								int prize = jsonObjectTicket
										.optInt("won_prize");
								boolean isWon = false;
								if ((""
										+ jsonObjectTicket.optString("did_won"))
										.equalsIgnoreCase("y")) {
									isWon = true;
								} else {
									isWon = false;
								}

								String number = ""
										+ jsonObjectTicket.optString("number");
								WinningLotteryNumber winningLotteryNumber = new WinningLotteryNumber();
								winningLotteryNumber.setDate(date);
								winningLotteryNumber.setTicketNumber(number);
								winningLotteryNumber.setPrize(prize);
								winningLotteryNumber.setIsWon(isWon);

								// number holds the ticket's numbers separated by commas; a row
								// with an empty number gets no LotteryNumber.
								if (!TextUtils.isEmpty(number)) {
									String numberArrays[] = number.split(",");
									LotteryNumber lotteryNumber = AppConstants
											.getLotteryNumberFromString(numberArrays);
									winningLotteryNumber
											.setLotteryNumber(lotteryNumber);
								}

								listAllMyTickets.add(winningLotteryNumber);
							}

							// One notify per page, after all of its rows are in the list.
							myAllTicketsAdapter.notifyDataSetChanged();

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Queues a request for page pageWinningTicket of the winning tickets, built the same way as
	 * getAllMyTickets; the parameters are logged before they are returned.
	 */
	private void getMyAllWinningTickets() {

		VolleyStringRequest request = new VolleyStringRequest(
				Request.Method.POST, Webservices.GET_MY_ALL_WINNING_TICKETS,
				getAllMyWinningsSuccessListener(), errorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {

					params.put("user_id", ""
							+ AppConstants.getCurrentLoggedInUserId());
					params.put(
							"encrypted_data",
							""
									+ AppConstants.encode(""
											+ AppConstants
													.getCurrentLoggedInUserId()));

					params.put("page", "" + pageWinningTicket);

					if (!TextUtils.isEmpty(strFromDate)) {
						params.put("start_date", ""
								+ AppConstants.convertDateForFilter(strFromDate));
					}
					if (!TextUtils.isEmpty(strToDate)) {
						params.put("end_date", ""
								+ AppConstants.convertDateForFilter(strToDate));
					}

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

	/**
	 * Parses one page of winning tickets. Besides each row's numbers and prize it reads the claim
	 * fields and, once per activity, the payment_method list. Each page's rows are collected in a
	 * local list and handed to the adapter in one addTickets call.
	 */
	private Response.Listener<String> getAllMyWinningsSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				stopProgress();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						String strIsLast = "" + jsonObject.optString("is_last");

						if (strIsLast.equalsIgnoreCase("y")) {
							isLastWinningTicket = true;
						} else {
							isLastWinningTicket = false;
						}

						JSONArray jsonArrayPaymentMethods = jsonObject
								.optJSONArray("payment_method");
						// Filled only while still empty, so later pages and reloads add no
						// duplicate methods.
						if (jsonArrayPaymentMethods != null
								&& mPaymentMethods.size() == 0) {
							for (int i = 0; i < jsonArrayPaymentMethods
									.length(); i++) {
								String text = jsonArrayPaymentMethods
										.getString(i);
								mPaymentMethods.add(text);
							}

						}

						JSONArray jsonArrayTickets = jsonObject
								.optJSONArray("ticket");
						if (jsonArrayTickets != null) {

							ArrayList<WinningLotteryNumber> listWinningTickets = new ArrayList<WinningLotteryNumber>();

							for (int i = 0; i < jsonArrayTickets.length(); i++) {
								JSONObject jsonObjectTicket = jsonArrayTickets
										.getJSONObject(i);
								String ticketId = ""
										+ jsonObjectTicket
												.optString("ticket_id");
								// lottery_id is read as an int and turned into text, so a missing
								// or non-numeric value becomes "0".
								String lotteryId = ""
										+ jsonObjectTicket
												.optInt("lottery_id");
								String date = ""
										+ jsonObjectTicket
												.optString("date_return");

								String number = ""
										+ jsonObjectTicket.optString("number");
								String winningNumber = ""
										+ jsonObjectTicket
												.optString("winning_number");
								int prize = jsonObjectTicket
										.optInt("won_prize");
								String prizeUsd = jsonObjectTicket
										.optString("won_prize_usd");
								String isClaimed = jsonObjectTicket
										.optString("is_claimed");
								String isClaimedDone = jsonObjectTicket
										.optString("is_claim_done");
								boolean isWon = false;
								String didWon = ""
										+ jsonObjectTicket.optString("did_won");
								if (didWon.equalsIgnoreCase("y")) {
									isWon = true;
								} else {
									isWon = false;
								}

								WinningLotteryNumber winningLotteryNumber = new WinningLotteryNumber();
								winningLotteryNumber.setTicketId(ticketId);
								winningLotteryNumber.setLotteryId(lotteryId);
								winningLotteryNumber.setDate(date);
								winningLotteryNumber.setTicketNumber(number);
								winningLotteryNumber.setPrizeUsd(prizeUsd);
								winningLotteryNumber.setPrize(prize);
								winningLotteryNumber.setIsWon(isWon);
								winningLotteryNumber.setIsClaimed(isClaimed);
								winningLotteryNumber
										.setIsClaimedDone(isClaimedDone);

								if (!TextUtils.isEmpty(number)) {
									String numberArrays[] = number.split(",");
									LotteryNumber lotteryNumber = AppConstants
											.getLotteryNumberFromString(numberArrays);
									winningLotteryNumber
											.setLotteryNumber(lotteryNumber);
								}
								// Match flags are computed only when both the ticket's numbers and
								// the winning numbers are present; otherwise the row gets no flag
								// array.
								if (!TextUtils.isEmpty(winningNumber)
										&& !TextUtils.isEmpty(number)) {
									String numberWinningArrays[] = winningNumber
											.split(",");
									String numberArrays[] = number.split(",");
									boolean[] winNumberArray = getWinNumberArray(
											numberArrays, numberWinningArrays);
									winningLotteryNumber
											.setWinNumberArray(winNumberArray);
								}

								listWinningTickets.add(winningLotteryNumber);
								
							}
							myWinningTicketsAdapter
									.addTickets(listWinningTickets);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	// Marks which of the ticket's numbers appear among the winning numbers.
	private boolean[] getWinNumberArray(String number[], String winNumber[]) {
		// Returns exactly 7 flags, where flag i is true when the ticket's i-th number equals any
		// winning number. Numbers are compared as ints, so "07" matches "7". For example, ticket
		// "07,12,33" with winning "7,20,33" gives true, false, true and four falses.
		DecimalFormat df = new DecimalFormat("00");

		boolean[] winNumberArray = new boolean[7];

		// A non-numeric entry, or a ticket with more than 7 numbers, throws inside the loop; the
		// exception is caught, the scan stops and the flags set so far are returned.
		try {
			for (int i = 0; i < number.length; i++) {
				for (int j = 0; j < winNumber.length; j++) {
					int sourceNumber = Integer.parseInt(number[i]);
					int destinationNumber = Integer.parseInt(winNumber[j]);
					if (sourceNumber == destinationNumber) {
						winNumberArray[i] = true;
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return winNumberArray;
	}

	/**
	 * Each call opens a new dialog and overwrites mProgress, so stopProgress can close only the
	 * most recent one.
	 */
	private void showProgress() {
		mProgress = MyProgressDialog.show(mContext, "", "");

	}

	private void stopProgress() {
		// mProgress is null until the first request, hence the check.
		if (mProgress != null && mProgress.isShowing())
			mProgress.cancel();
	}

	/**
	 * Shared by the list requests and claimPrize. It replaces the list with the error text and
	 * closes the dialog. When the message equals the account deactivation string, ignoring case,
	 * it moves to LoginActivity and ends this screen. A null message fails that comparison and
	 * only shows the error view.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				AppConstants.LOG_ERROR(error.getMessage());
				rvListOfTickets.setVisibility(View.GONE);
				tvError.setVisibility(View.VISIBLE);
				linError.setVisibility(View.VISIBLE);
				tvError.setText(error.getMessage());

				stopProgress();
				if (getString(R.string.account_deactivation_message)
						.equalsIgnoreCase(error.getMessage())) {

					// CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return here;
					// the extra isShowUserDeactivationMessage is passed as true. The user is
					// logged out after the new activity is started, and this one is finished.
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("isShowUserDeactivationMessage", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					AppConstants.logoutUser();
					finish();
				}

			}
		};
	}

	/**
	 * Short snackbar whose text is forced to white through the support library's snackbar_text
	 * view.
	 */
	public void showSnackBar(String message) {
		Snackbar snackbar = Snackbar.make(coordinatorLayoutView,
				message, Snackbar.LENGTH_SHORT);
		TextView tv = (TextView) snackbar.getView().findViewById(
				R.id.snackbar_text);
		tv.setTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * Long version of showSnackBar, used for network and claim messages.
	 */
	public void showSnackBarForLong(String message) {

		Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message,
				Snackbar.LENGTH_LONG);
		
		TextView tv = (TextView) snackbar.getView().findViewById(
				R.id.snackbar_text);
		tv.setTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * Builds the non-cancelable range dialog, so only OK or Cancel close it. Each picker writes
	 * the shared range fields as soon as a date is set; OK reloads the active tab with them, and
	 * Cancel clears them and reloads without a range. Labels start from any range already picked.
	 */
	public void showFilterDialog() {

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
		dialog.setContentView(R.layout.layout_ticket_filter_dialog);
		dialog.setCancelable(false);

		ImageView ivFrom = (ImageView) dialog
				.findViewById(R.id.filter_dialog_ivFrom);
		ImageView ivTo = (ImageView) dialog
				.findViewById(R.id.filter_dialog_ivTo);

		final TextView tvFrom = (TextView) dialog
				.findViewById(R.id.filter_dialog_tvFrom);
		final TextView tvTo = (TextView) dialog
				.findViewById(R.id.filter_dialog_tvTo);

		if (!TextUtils.isEmpty(strFromDate)) {
			tvFrom.setText("From : " + strFromDate);
		}

		if (!TextUtils.isEmpty(strToDate)) {
			tvTo.setText("To : " + strToDate);
		}

		ivFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstants.preventDoubleClick(v);
				showFromDateSelectorDialog(tvFrom);
			}
		});

		tvFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstants.preventDoubleClick(v);
				showFromDateSelectorDialog(tvFrom);
			}
		});

		ivTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstants.preventDoubleClick(v);
				showToDateSelectorDialog(tvTo);
			}
		});

		tvTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstants.preventDoubleClick(v);
				showToDateSelectorDialog(tvTo);
			}
		});

		Button btnOK = (Button) dialog.findViewById(R.id.btn_okay);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstants.preventDoubleClick(v);

				// OK needs both ends; the missing one shakes, takes focus and shows an error, and
				// the dialog stays open. With both set, the active tab reloads from page 1 under
				// the range.
				if (TextUtils.isEmpty(strFromDate)) {
					shakeView(tvFrom);
					tvFrom.requestFocus();
					tvFrom.setError(getResources().getString(
							R.string.val_please_enter_from_date));

				} else if (TextUtils.isEmpty(strToDate)) {
					shakeView(tvTo);
					tvTo.requestFocus();
					tvTo.setError(getResources().getString(
							R.string.val_please_enter_to_date));
				} else {
					if (isMyWinningTicketSelected) {
						setMyWinnings();
					} else {
						setMyTickets();
					}
					dialog.dismiss();
				}

			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the range and reloads the list on screen without it. The timestamps are
				// left as they are, but the pickers read them only while the matching date string
				// is set.
				strFromDate = "";
				strToDate = "";

				mFromDateYear = 0;
				mToDateYear = 0;

				if (isMyWinningTicketSelected) {
					setMyWinnings();
				} else {
					setMyTickets();
				}
				dialog.dismiss();
			}

		});

		dialog.show();

	}

	/**
	 * Opens a picker at the last picked start date, or today when none is stored. The latest
	 * allowed date is the end date's timestamp when an end is set, so the start never falls after
	 * it; otherwise it is one second before now, which rules out future days. Setting a date
	 * stores its parts, text and timestamp, and clears the error the OK check may have left on the
	 * label.
	 */
	public void showFromDateSelectorDialog(final TextView tvFromDate) {
		final Calendar c = Calendar.getInstance();

		if (mFromDateYear == 0) {
			mFromDateYear = c.get(Calendar.YEAR);
			mFromDateMonth = c.get(Calendar.MONTH);
			mFromDateDay = c.get(Calendar.DAY_OF_MONTH);

		} else {
			c.set(Calendar.YEAR, mFromDateYear);
			c.set(Calendar.MONTH, mFromDateMonth);
			c.set(Calendar.DAY_OF_MONTH, mFromDateDay);

		}

		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Calendar.getInstance keeps the current time of day, so the stored
						// timestamp is the picked day at the clock time of picking, not at
						// midnight.
						final Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						mFromDateYear = year;
						mFromDateMonth = monthOfYear;
						mFromDateDay = dayOfMonth;

						// With SimpleDateFormat, "yyy" prints the full year, as every year pattern
						// length other than two does.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"dd MMM, yyy");

						strFromDate = formatter.format(calendar.getTime());
						mFromDateTimeStamp = calendar.getTimeInMillis();
						tvFromDate.setError(null);
						tvFromDate.setText("From : " + strFromDate);

					}
				}, mFromDateYear, mFromDateMonth, mFromDateDay);
		if (!TextUtils.isEmpty(strToDate)) {
			dpd.getDatePicker().setMaxDate(mToDateTimeStamp);
		} else {
			dpd.getDatePicker().setMaxDate(
					Calendar.getInstance().getTimeInMillis() - 1000);
		}

		dpd.show();

	}

	/**
	 * Opens a picker at the last picked end date, or today. The earliest allowed date is the start
	 * date's timestamp when a start is set, and the latest is always one second before now.
	 * Setting a date stores the same fields as the start picker does, for the end of the range.
	 */
	public void showToDateSelectorDialog(final TextView tvToDate) {
		final Calendar c = Calendar.getInstance();

		if (mToDateYear == 0) {
			mToDateYear = c.get(Calendar.YEAR);
			mToDateMonth = c.get(Calendar.MONTH);
			mToDateDay = c.get(Calendar.DAY_OF_MONTH);

		} else {
			c.set(Calendar.YEAR, mToDateYear);
			c.set(Calendar.MONTH, mToDateMonth);
			c.set(Calendar.DAY_OF_MONTH, mToDateDay);

		}

		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						final Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						mToDateYear = year;
						mToDateMonth = monthOfYear;
						mToDateDay = dayOfMonth;

						SimpleDateFormat formatter = new SimpleDateFormat(
								"dd MMM, yyy");

						strToDate = formatter.format(calendar.getTime());
						mToDateTimeStamp = calendar.getTimeInMillis();
						tvToDate.setError(null);
						tvToDate.setText("To : " + strToDate);

					}
				}, mToDateYear, mToDateMonth, mToDateDay);
		if (!TextUtils.isEmpty(strFromDate)) {
			dpd.getDatePicker().setMinDate(mFromDateTimeStamp);
		}
		dpd.getDatePicker().setMaxDate(
				Calendar.getInstance().getTimeInMillis() - 1000);
		dpd.show();
	}

	/**
	 * Plays the shake animation loaded in initialize, to flag a missing date.
	 */
	private void shakeView(View v) {
		v.startAnimation(shakeAnim);

	}

	/**
	 * Starts a claim for one row. It stores the row's position and item for updatedClaimStatus,
	 * then asks for a subject and a description. Both must be non-empty after trimming. When they
	 * are, the dialog closes and, if online, the payment chooser opens with them. This dialog can
	 * be dismissed without claiming.
	 */
	public void showClaimPrizeDialog(int position,
			final WinningLotteryNumber winningLotteryNumber) {
		selectedClaimedPosition = position;
		mSelectedWinningLotteryNumber = winningLotteryNumber;

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
		dialog.setContentView(R.layout.layout_claim_prize_dialog);
		dialog.setCancelable(true);

		final EditText etSubject = (EditText) dialog
				.findViewById(R.id.layout_claim_prize_dialog_etSubject);
		final EditText etDescription = (EditText) dialog
				.findViewById(R.id.layout_claim_prize_dialog_etDescription);
		Button btnOK = (Button) dialog
				.findViewById(R.id.layout_claim_prize_dialog_btnDone);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String subject = "" + etSubject.getText().toString().trim();
				String description = ""
						+ etDescription.getText().toString().trim();

				if (TextUtils.isEmpty(subject)) {
					etSubject.setError("Please enter subject.");
					etSubject.requestFocus();
				} else if (TextUtils.isEmpty(description)) {
					etDescription.setError("Please enter description.");
					etDescription.requestFocus();
				} else {
					dialog.dismiss();
					if (AppConstants.isConnectedToInternet(mContext)) {
						showPaymentOptionDialog(winningLotteryNumber, subject,
								description);
					} else {
						showSnackBarForLong(getString(R.string.network_issue));
					}

				}

			}
		});

		Button btnCancel = (Button) dialog
				.findViewById(R.id.layout_claim_prize_dialog_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Closes the dialog and shows the response's message. getString throws when message is
	 * missing, and that JSONException is caught and printed, so nothing is shown. The list is left
	 * untouched.
	 */
	private Response.Listener<String> claimPrizeSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);
				stopProgress();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {

						String message = ""
								+ jsonObject.getString("message");
						showSnackBarForLong(message);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Shows the error message in a short snackbar and closes the dialog, without changing the
	 * list.
	 */
	private Response.ErrorListener claimPrizeErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				AppConstants.LOG_ERROR(error.getMessage());

				showSnackBar(error.getMessage());

				stopProgress();
			}
		};
	}

	/**
	 * Lists mPaymentMethods with the method chosen last preselected: the last entry equal to
	 * defaultPaymentOption, ignoring case, or position 0 when none matches. A tap stores that
	 * method as the new default, sends the claim at once and closes the dialog. With no methods
	 * loaded the list is empty, so no claim can be sent from it.
	 */
	private void showPaymentOptionDialog(
			final WinningLotteryNumber lotteryNumber, final String subject,
			final String message) {

		int defaultPosition = 0;

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_dialog_single_item_selection_list);

		for (int i = 0; i < mPaymentMethods.size(); i++) {
			if (mPaymentMethods.get(i).equalsIgnoreCase(defaultPaymentOption)) {
				defaultPosition = i;
			}
		}

		SingleItemSelectionAdapter adapter = new SingleItemSelectionAdapter(
				mContext, mPaymentMethods, defaultPosition);
		final ListView lvRangelist = (ListView) dialog
				.findViewById(R.id.custom_choose_quantity_lv_range);

		lvRangelist.setAdapter(adapter);
		lvRangelist.setSmoothScrollbarEnabled(true);
		lvRangelist.setSelection(defaultPosition);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		tvTitle.setText("Payment Options");

		lvRangelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				defaultPaymentOption = mPaymentMethods.get(position);

				claimPrize(lotteryNumber, subject, message,
						defaultPaymentOption);

				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Posts the claim with the ticket and lottery ids, the subject, the message and the chosen
	 * method. The answer goes to updateClaimStatusSuccessListener, or to errorListener, which on
	 * failure swaps the list for the error text just as a failed list load does.
	 */
	private void claimPrize(final WinningLotteryNumber lotteryNumber, final String subject,
			final String message, final String selectedOption) {

		VolleyStringRequest request = new VolleyStringRequest(
				Request.Method.POST, Webservices.CLAIM_PRIZE,
				updateClaimStatusSuccessListener(), errorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {

					params.put("user_id", ""
							+ AppConstants.getCurrentLoggedInUserId());
					params.put("lottery_id", "" + lotteryNumber.getLotteryId());
					params.put("ticket_id", "" + lotteryNumber.getTicketId());
					params.put("subject", "" + subject);
					params.put("message", "" + message);
					params.put(
							"encrypted_data",
							""
									+ AppConstants.encode(""
											+ AppConstants
													.getCurrentLoggedInUserId()));
					params.put("payment_method", "" + selectedOption);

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

	/**
	 * Shows the message when there is one, and marks the row claimed for any body that parses as
	 * JSON, whatever it says. A body that cannot be parsed leaves the row as it was.
	 */
	private Response.Listener<String> updateClaimStatusSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppConstants.LOG_JSON_DATA(response);

				stopProgress();
				try {
					JSONObject jsonObject = new JSONObject(response);

					String message = "" + jsonObject.optString("message");
					if (!TextUtils.isEmpty(message)) {
						showSnackBar(message);
					}

					updatedClaimStatus();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Sets is_claimed to "y" on the item stored by showClaimPrizeDialog and hands it to the
	 * adapter at the stored position. It therefore depends on that dialog having run first for the
	 * same row.
	 */
	private void updatedClaimStatus() {
		mSelectedWinningLotteryNumber.setIsClaimed("y");
		myWinningTicketsAdapter.updateWinningLotteryNumber(
				selectedClaimedPosition, mSelectedWinningLotteryNumber);

	}

}
