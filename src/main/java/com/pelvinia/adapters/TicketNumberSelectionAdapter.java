/*
 * Shows the chosen lottery tickets in a RecyclerView, one row per LotteryNumber, with a ticket
 * label and its seven numbers. getItemCount and onBindViewHolder read the list passed to the
 * constructor directly. The adapter never changes that list, so the caller must notify the adapter
 * after changing it. setLotteryNumbersToView is a separate helper that fills the same seven views
 * from an array of number strings, zero-padded to two digits.
 */
package com.pelvinia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinia.R;
import com.pelvinia.model.LotteryNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TicketNumberSelectionAdapter extends RecyclerView.Adapter<TicketNumberSelectionAdapter.ViewHolder> {
    private Context _mContext;
    private NumberFormat numberFormat;
    /**
     * Held by reference: any later change the caller makes to the list shows up on the next bind,
     * once the adapter has been notified.
     */
    ArrayList<LotteryNumber> listTicketSelectionNumbers = null;

    public TicketNumberSelectionAdapter(Context _mContext, ArrayList<LotteryNumber> pageList) {
        this._mContext = _mContext;
        this.listTicketSelectionNumbers = pageList;
        // The "00" pattern pads to at least two digits, so 7 becomes "07" and 23 stays "23".
        numberFormat = new DecimalFormat("00");
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from row_view_ticket_item, and their child views are looked up once in
        // the ViewHolder.
        View view = LayoutInflater.from(_mContext).inflate(R.layout.row_view_ticket_item,null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final LotteryNumber lotteryNumbers = listTicketSelectionNumbers.get(position);
        // Labels count from 1: position 0 shows "1 Ticket" and position 2 shows "3 Ticket".
        holder.tvTicketNumber.setText((position+1)+" Ticket");

        // Numbers are shown unpadded through string concatenation, unlike the padded output of
        // setLotteryNumbersToView.
        holder.tvTicketNumberOne.setText(""+lotteryNumbers.getNumberOne());
        holder.tvTicketNumberTwo.setText(""+lotteryNumbers.getNumberTwo());
        holder.tvTicketNumberThree.setText(""+lotteryNumbers.getNumberThree());
        holder.tvTicketNumberFour.setText(""+lotteryNumbers.getNumberFour());
        holder.tvTicketNumberFive.setText(""+lotteryNumbers.getNumberFive());
        holder.tvTicketNumberSix.setText(""+lotteryNumbers.getNumberSix());
        holder.tvTicketNumberSeven.setText(""+lotteryNumbers.getNumberSeven());
    }

    @Override
    public int getItemCount() {
        return listTicketSelectionNumbers.size();
    }

    /**
     * Caches the label and the seven number views of one row, so binding does no findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvTicketNumber,tvTicketNumberOne,tvTicketNumberTwo,
                tvTicketNumberThree,tvTicketNumberFour,tvTicketNumberFive,tvTicketNumberSix,tvTicketNumberSeven;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTicketNumber = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvTicketNumber);
            tvTicketNumberOne = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberOne);
            tvTicketNumberTwo = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberTwo);
            tvTicketNumberThree = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberThree);
            tvTicketNumberFour = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberFour);
            tvTicketNumberFive = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberFive);
            tvTicketNumberSix = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberSix);
            tvTicketNumberSeven = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberSeven);
        }
    }


    /**
     * Fills the number views in array order, from index 0 into tvTicketNumberOne through index 6
     * into tvTicketNumberSeven. Indexes after 6 match no case and are skipped. A null or empty
     * array leaves every view unchanged. Each string is parsed and padded, so "7" is shown as
     * "07".
     */
    private void setLotteryNumbersToView(ViewHolder holder,String[] lotteryNumber){
        try {
            NumberFormat numberFormat = new DecimalFormat("00");
            if(lotteryNumber != null && lotteryNumber.length >0){
                for(int i=0 ; i<lotteryNumber.length;i++){
                    switch (i){
                        case 0:
                            holder.tvTicketNumberOne.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 1:
                            holder.tvTicketNumberTwo.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 2:
                            holder.tvTicketNumberThree.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 3:
                            holder.tvTicketNumberFour.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 4:
                            holder.tvTicketNumberFive.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 5:
                            holder.tvTicketNumberSix.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 6:
                            holder.tvTicketNumberSeven.setText(numberFormat.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                    }
                }
            }
        }catch (NumberFormatException e){
            // A non-numeric entry makes parseInt throw, which ends the loop early. Views before
            // that entry keep their new text, and views after it keep their old text.
            e.printStackTrace();
        }
    }
}
