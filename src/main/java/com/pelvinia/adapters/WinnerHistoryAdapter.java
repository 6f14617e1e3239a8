/*
 * Shows a list of Winner records as rows with date, prize, name, up to seven two-digit ticket
 * numbers and a profile image, and filters those rows by name. onBindViewHolder reads from
 * listWinners. filter(String) rebuilds listWinners from listWinnersForSearch and then refreshes
 * the view. Because listWinners is the very list passed to the constructor, filtering changes the
 * caller's list in place. setListWinnersForSearch has to fill the master list before
 * filter(String) is used, or a filter call leaves the adapter empty.
 */
package com.pelvinia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.R;
import com.pelvinia.model.Winner;
import com.pelvinia.utils.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WinnerHistoryAdapter extends RecyclerView.Adapter<WinnerHistoryAdapter.ViewHolder> {
	private Context _mContext;
	private NumberFormat f;
	/**
	 * The rows currently displayed; this is the same object the constructor received, so changes
	 * made here are seen by whoever owns that list.
	 */
	ArrayList<Winner> listWinners;
	
	/**
	 * Master list that filter(String) draws from; it only grows, through setListWinnersForSearch.
	 */
	private ArrayList<Winner> listWinnersForSearch = new ArrayList<Winner>();

	public WinnerHistoryAdapter(Context context,ArrayList<Winner> pageList) {
		this._mContext = context;
		this.listWinners=pageList;
		f= new DecimalFormat("00");
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(_mContext).inflate(R.layout.row_item_winner_history, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Winner winner=listWinners.get(position);
		
		holder.tvDate.setText(""+winner.getDate());
		
		// Prizes containing "7 Tickets" are shown as they are, and every other prize gets a
		// currency suffix; for example "500" becomes "500 USD".
		if(!winner.getPrize().contains("7 Tickets")){
			holder.tvPrize.setText(winner.getPrize()+" USD");
		}else{
			holder.tvPrize.setText(""+winner.getPrize());
		}
		
		holder.tvName.setText(""+winner.getName());
		
		String strNumber=winner.getTicketNumber();
		// All seven number views are blanked first because a recycled holder keeps the text of the
		// row it showed before, so a row with fewer numbers would otherwise show stale digits.
		for(TextView tvNumber : new TextView[]{holder.tvTicketNumberOne,holder.tvTicketNumberTwo,holder.tvTicketNumberThree,
				holder.tvTicketNumberFour,holder.tvTicketNumberFive,holder.tvTicketNumberSix,holder.tvTicketNumberSeven}){
			tvNumber.setText("");
		}
		// A null or empty ticket string leaves all seven number views blank.
		if(!TextUtils.isEmpty(strNumber)){
			// Numbers are comma-separated; "3,17,42" fills the first three views and leaves the
			// other four empty.
			String numberArrays[]=strNumber.split(",");
			setLotteryNumbersToView(holder, numberArrays);
		}
		
		ImageLoader.getInstance().displayImage(winner.getImage(), holder.ivProfilePic, AppConstants.getDisplayProfileOption(_mContext));
	}

	@Override
	public int getItemCount() {
		return listWinners.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView tvName,tvDate,tvPrize,tvTicketNumberOne,tvTicketNumberTwo,tvTicketNumberThree,tvTicketNumberFour,tvTicketNumberFive,tvTicketNumberSix,tvTicketNumberSeven;
		ImageView ivProfilePic;
		public ViewHolder(View itemView) {
			super(itemView);
			
			tvName=itemView.findViewById(R.id.row_item_winner_history_tvName);
			tvDate=itemView.findViewById(R.id.row_item_winner_history_tvDate);
			tvPrize=itemView.findViewById(R.id.row_item_winner_history_tvPrize);
			tvTicketNumberOne=itemView.findViewById(R.id.row_item_winner_history_tvNumberOne);
			tvTicketNumberTwo=itemView.findViewById(R.id.row_item_winner_history_tvNumberTwo);
			tvTicketNumberThree=itemView.findViewById(R.id.row_item_winner_history_tvNumberThree);
			tvTicketNumberFour=itemView.findViewById(R.id.row_item_winner_history_tvNumberFour);
			tvTicketNumberFive=itemView.findViewById(R.id.row_item_winner_history_tvNumberFive);
			tvTicketNumberSix=itemView.findViewById(R.id.row_item_winner_history_tvNumberSix);
			tvTicketNumberSeven=itemView.findViewById(R.id.row_item_winner_history_tvNumberSeven);
			
			ivProfilePic=itemView.findViewById(R.id.row_item_winner_history_ivProfilePic);
			
		}
	}
	
	/**
	 * Entry i goes to the i-th number view, and entries past the seventh match no case and are
	 * ignored. Each entry is parsed and padded to two digits, so "7" shows as "07" and "123" stays
	 * "123". A non-numeric entry such as " 5" throws NumberFormatException, which is caught
	 * outside the loop, so the views set before it keep their values and the later ones stay
	 * blank.
	 */
	private void setLotteryNumbersToView(ViewHolder holder,String[] lotteryNumber){
		try {
			
			NumberFormat f= new DecimalFormat("00");
			if(lotteryNumber != null && lotteryNumber.length > 0){
				for(int i = 0 ; i < lotteryNumber.length ; i++){
					switch (i) {
					case 0:
						holder.tvTicketNumberOne.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					case 1:
						holder.tvTicketNumberTwo.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					case 2:
						holder.tvTicketNumberThree.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					case 3:
						holder.tvTicketNumberFour.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					case 4:
						holder.tvTicketNumberFive.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					case 5:
						holder.tvTicketNumberSix.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					case 6:
						holder.tvTicketNumberSeven.setText(""+f.format(Integer.parseInt(lotteryNumber[i])));
						break;
					}
				}
			}
			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Case-insensitive substring match on the name; it builds and returns a new list and touches
	 * neither models nor the adapter's own lists.
	 */
	public ArrayList<Winner> filter(ArrayList<Winner> models, String query) {
		query = query.toLowerCase();
		final ArrayList<Winner> filteredModelList = new ArrayList<>();
		for (Winner model : models) {
			final String text = model.getName().toLowerCase();
			if (text.contains(query)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}
	
	/**
	 * An empty query restores every master entry. Otherwise only entries whose lowercased name
	 * contains the lowercased query are kept; for example "an" keeps "Anna" and "Brian".
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		this.listWinners.clear();
		if (charText.length() == 0) {
			this.listWinners.addAll(listWinnersForSearch);
		} else {
			for (Winner wp : listWinnersForSearch) {
				if (wp.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					this.listWinners.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

	public ArrayList<Winner> getListWinnersForSearch() {
		return listWinnersForSearch;
	}

	/**
	 * Appends instead of replacing, so calling this twice with the same list doubles every entry
	 * in the filter source.
	 */
	public void setListWinnersForSearch(ArrayList<Winner> listWinnersForSearch) {
		this.listWinnersForSearch.addAll(listWinnersForSearch);
	}
}
