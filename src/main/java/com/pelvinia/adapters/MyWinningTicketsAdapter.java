/*
 * Shows a list of won lottery tickets in a RecyclerView, one row per WinningLotteryNumber, with
 * its date, prize, seven ticket numbers and a claim button. The list passed to the constructor is
 * held by reference. clearTickets, addTickets and updateWinningLotteryNumber change it in place,
 * and each sends the matching RecyclerView notification so the affected rows rebind.
 * onBindViewHolder sets the claim button's visibility and enabled state from two separate flags
 * and highlights matched numbers through setWinningNumber. A claim tap goes to the hosting
 * MyTicketsActivity, so the Context given to the constructor must be that activity.
 */
package com.pelvinia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinia.R;
import com.pelvinia.activities.MyTicketsActivity;
import com.pelvinia.model.LotteryNumber;
import com.pelvinia.model.WinningLotteryNumber;
import com.pelvinia.utils.AppConstants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MyWinningTicketsAdapter extends RecyclerView.Adapter<MyWinningTicketsAdapter.ViewHolder> {
    private Context _mContext;
    private NumberFormat numberFormat;
    /**
     * Held by reference, so the mutators below also change the caller's list. getItemCount reads
     * its size directly.
     */
    ArrayList<WinningLotteryNumber> listTicketSelectionNumbers = null;
    /**
     * Compared with the prize text ignoring case. A row whose prize equals it gets no claim button
     * at all, whatever its claim flags say.
     */
    private static final String NOT_SHOW_PRIZE_WHEN_SEVEN_TICKETS = "7 Tickets";

    public MyWinningTicketsAdapter(Context _mContext, ArrayList<WinningLotteryNumber> pageList) {
        this._mContext = _mContext;
        this.listTicketSelectionNumbers = pageList;
        numberFormat = new DecimalFormat("00");
    }

    /**
     * Every position disappears at once, so a full notifyDataSetChanged is sent instead of a range
     * removal.
     */
    public void clearTickets() {
        listTicketSelectionNumbers.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces one entry and rebinds only that row. position must be in 0..size-1, or
     * ArrayList.set throws IndexOutOfBoundsException.
     */
    public void  updateWinningLotteryNumber(int position, WinningLotteryNumber winningLotteryNumber) {
        listTicketSelectionNumbers.set(position, winningLotteryNumber);
        notifyItemChanged(position);
    }

    public void addTickets(List<WinningLotteryNumber> winningLotteryNumbers) {
        // The old size is read before addAll because it becomes the first inserted position. For
        // example, with 10 rows and 5 new entries, rows 10 to 14 are reported as inserted.
        int lastPosition = listTicketSelectionNumbers.size() ;
        listTicketSelectionNumbers.addAll(winningLotteryNumbers);
        notifyItemRangeInserted(lastPosition,winningLotteryNumbers.size());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from row_item_my_winnings. The ViewHolder then looks up its child
        // views once, so later binds do no lookups.
        View view = LayoutInflater.from(_mContext).inflate(R.layout.row_item_my_winnings,null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WinningLotteryNumber winningLotteryNumber = listTicketSelectionNumbers.get(position);
        // convertDateFormat reformats the stored date, and the leading empty string turns the
        // result into text for setText.
        holder.tvDate.setText(""+ AppConstants.convertDateFormat(winningLotteryNumber.getDate()));
        // The plain prize text is written first. The unclaimed branch below overwrites it with a "
        // USD" suffix, so only claimable rows show the currency.
        holder.tvPrize.setText("" + winningLotteryNumber.getPrizeUsd());

        // Hide the claim button for "7 Tickets" prizes or when the claim is already done
        if (winningLotteryNumber.getPrizeUsd().equalsIgnoreCase(NOT_SHOW_PRIZE_WHEN_SEVEN_TICKETS)) {
            holder.tvClaimPrize.setVisibility(View.GONE);
        } else {
            holder.tvClaimPrize.setVisibility(View.VISIBLE);
            // getIsClaimedDone hides the button, while getIsClaimed further down only greys it out
            // and disables it. Both flags are compared with "y" ignoring case, so any other value
            // counts as not set. A null flag would throw NullPointerException here.
            if (winningLotteryNumber.getIsClaimedDone().equalsIgnoreCase("y")) {
                holder.tvClaimPrize.setVisibility(View.GONE);
            } else {
                holder.tvClaimPrize.setVisibility(View.VISIBLE);
                holder.tvPrize.setText(winningLotteryNumber.getPrizeUsd() + " USD");
            }
        }

        // set claim button based on y or n
        if (winningLotteryNumber.getIsClaimed().equalsIgnoreCase("y")) {
            // A disabled button is drawn at half opacity so it looks inactive next to enabled
            // ones.
            holder.tvClaimPrize.setAlpha(0.5f);
            holder.tvClaimPrize.setEnabled(false);
        } else {
            // Opacity and enabled state are set in both branches because a recycled holder still
            // carries the previous row's values.
            holder.tvClaimPrize.setAlpha(1.0f);
            holder.tvClaimPrize.setEnabled(true);
        }


        LotteryNumber lotteryNumber = winningLotteryNumber.getLotteryNumber();
        // The seven numbers are shown as they are, through string concatenation, with no zero
        // padding.
        holder.tvTicketNumberOne.setText("" + lotteryNumber.getNumberOne());
        holder.tvTicketNumberTwo.setText("" + lotteryNumber.getNumberTwo());
        holder.tvTicketNumberThree.setText("" + lotteryNumber.getNumberThree());
        holder.tvTicketNumberFour.setText("" + lotteryNumber.getNumberFour());
        holder.tvTicketNumberFive.setText("" + lotteryNumber.getNumberFive());
        holder.tvTicketNumberSix.setText("" + lotteryNumber.getNumberSix());
        holder.tvTicketNumberSeven.setText("" + lotteryNumber.getNumberSeven());

        // Without a win array no number is highlighted.
        if(winningLotteryNumber.getWinNumberArray() != null){
            setWinningNumber(holder,winningLotteryNumber.getWinNumberArray());
        }else{
            // A fresh array of seven false values makes setWinningNumber reset every background to
            // the plain circle. This clears highlights left over from a recycled row.
            setWinningNumber(holder,new boolean[7]);
        }
        // The listener is set again on every bind, so the closure holds this row's position and
        // entry. The cast throws ClassCastException if the Context is not a MyTicketsActivity.
        holder.tvClaimPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyTicketsActivity) _mContext).showClaimPrizeDialog(position,winningLotteryNumber);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTicketSelectionNumbers.size();
    }

    /**
     * Caches the date, prize, claim and seven number views of one row_item_my_winnings row, so
     * binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvTicketNumber,tvTicketNumberOne,tvTicketNumberTwo,
                tvTicketNumberThree,tvTicketNumberFour,tvTicketNumberFive,tvTicketNumberSix,tvTicketNumberSeven;
        TextView tvDate,tvPrize,tvClaimPrize;
        public ViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvDate);
            tvPrize = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvPrize);
            tvClaimPrize = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvClaim);

            tvTicketNumberOne = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberOne);
            tvTicketNumberTwo = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberTwo);
            tvTicketNumberThree = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberThree);
            tvTicketNumberFour = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberFour);
            tvTicketNumberFive = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberFive);
            tvTicketNumberSix = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberSix);
            tvTicketNumberSeven = (TextView) itemView.findViewById(R.id.row_item_my_winnings_tvNumberSeven);
        }
    }

    /**
     * Index i of winArray controls the i-th number view: true sets ic_home_win_round and false
     * sets ic_add_ticket_circle. Both branches always set a drawable, so a recycled view never
     * keeps an old highlight. winArray needs at least seven entries, and any entries after the
     * seventh are ignored. For example, {true,false,false,true,false,false,false} highlights only
     * the first and fourth numbers.
     */
    private void setWinningNumber(ViewHolder holder, boolean[] winArray ){
        try {
            for(int i=0 ; i<7;i++){
                if(winArray[i]){
                    if(i== 0){
                        holder.tvTicketNumberOne.setBackgroundResource(R.drawable.ic_home_win_round);
                    }else if(i== 1){
                        holder.tvTicketNumberTwo.setBackgroundResource(R.drawable.ic_home_win_round);
                    }else if(i== 2){
                        holder.tvTicketNumberThree.setBackgroundResource(R.drawable.ic_home_win_round);
                    }else if(i== 3){
                        holder.tvTicketNumberFour.setBackgroundResource(R.drawable.ic_home_win_round);
                    }else if(i== 4){
                        holder.tvTicketNumberFive.setBackgroundResource(R.drawable.ic_home_win_round);
                    }else if(i== 5){
                        holder.tvTicketNumberSix.setBackgroundResource(R.drawable.ic_home_win_round);
                    }else if(i== 6){
                        holder.tvTicketNumberSeven.setBackgroundResource(R.drawable.ic_home_win_round);
                    }

                }else{
                    if(i== 0){
                        holder.tvTicketNumberOne.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }else if(i== 1){
                        holder.tvTicketNumberTwo.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }else if(i== 2){
                        holder.tvTicketNumberThree.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }else if(i== 3){
                        holder.tvTicketNumberFour.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }else if(i== 4){
                        holder.tvTicketNumberFive.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }else if(i== 5){
                        holder.tvTicketNumberSix.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }else if(i== 6){
                        holder.tvTicketNumberSeven.setBackgroundResource(R.drawable.ic_add_ticket_circle);
                    }
                }

            }

        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
}
