/*
 * RecyclerView adapter that lists earlier tickets, one row per WinningLotteryNumber, showing its
 * converted date and its seven numbers. The list passed to the constructor is the one that
 * addTickets appends to and that getItemCount reads, so pages can be added with a range
 * notification instead of a full refresh. Tapping a row's date opens ViewTicketDetailActivity with
 * that row's raw date. setLotteryNumbersToView formats a string array into the seven number views
 * as two-digit text.
 */
package com.pelvinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinia.R;
import com.pelvinia.activities.ViewTicketDetailActivity;
import com.pelvinia.model.LotteryNumber;
import com.pelvinia.model.WinningLotteryNumber;
import com.pelvinia.utils.AppConstants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MyAllTicketsAdapter extends RecyclerView.Adapter<MyAllTicketsAdapter.ViewHolder> {
    private Context _mContext;
    /**
     * Package-private so the ViewHolder's click listener can read it; it is the caller's list
     * itself, so changes made to it here are visible to the caller.
     */
    ArrayList<WinningLotteryNumber> listTicketSelectionNumbers;
    private NumberFormat f;

    public MyAllTicketsAdapter(Context context, ArrayList<WinningLotteryNumber> pageList) {
        this._mContext = context;
        this.listTicketSelectionNumbers = pageList;
        f = new DecimalFormat("00");
    }

    @Override
    public MyAllTicketsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(_mContext).inflate(R.layout.row_view_ticket_item, null);
        return new ViewHolder(view);
    }

    public void addTickets(List<WinningLotteryNumber> winningLotteryNumbers) {
        // Index of the first new row: with 10 rows already present and 5 added, rows 10 to 14 are
        // reported as inserted. An empty page reports a range of zero.
        int lastPosition = listTicketSelectionNumbers.size();
        listTicketSelectionNumbers.addAll(winningLotteryNumbers);
        notifyItemRangeInserted(lastPosition, winningLotteryNumbers.size());
    }

    @Override
    public void onBindViewHolder(MyAllTicketsAdapter.ViewHolder holder, int position) {
        WinningLotteryNumber winningLotteryNumber = listTicketSelectionNumbers.get(position);
        // The converted form is shown, while the click listener passes the unconverted getDate
        // value.
        holder.tvDate.setText("" + AppConstants.convertDateFormat(winningLotteryNumber.getDate()));
        LotteryNumber lotteryNumber = winningLotteryNumber.getLotteryNumber();

        // String concatenation shows each number as returned, with no zero padding.
        holder.tvTicketNumberOne.setText("" + lotteryNumber.getNumberOne());
        holder.tvTicketNumberTwo.setText("" + lotteryNumber.getNumberTwo());
        holder.tvTicketNumberThree.setText("" + lotteryNumber.getNumberThree());
        holder.tvTicketNumberFour.setText("" + lotteryNumber.getNumberFour());
        holder.tvTicketNumberFive.setText("" + lotteryNumber.getNumberFive());
        holder.tvTicketNumberSix.setText("" + lotteryNumber.getNumberSix());
        holder.tvTicketNumberSeven.setText("" + lotteryNumber.getNumberSeven());

    }

    @Override
    public int getItemCount() {
        return listTicketSelectionNumbers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvTicketNumberOne, tvTicketNumberTwo, tvTicketNumberThree, tvTicketNumberFour,
                tvTicketNumberFive, tvTicketNumberSix, tvTicketNumberSeven;

        public ViewHolder(View itemView) {
            super(itemView);

            // This id holds the date row, and the click listener is attached to it.
            tvDate = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvTicketNumber);
            tvTicketNumberOne = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberOne);
            tvTicketNumberTwo = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberTwo);
            tvTicketNumberThree = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberThree);
            tvTicketNumberFour = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberFour);
            tvTicketNumberFive = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberFive);
            tvTicketNumberSix = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberSix);
            tvTicketNumberSeven = (TextView) itemView.findViewById(R.id.row_view_ticket_item_tvNumberSeven);

            // Set once per holder; the position is read at click time through getLayoutPosition,
            // so a recycled holder opens the row it currently shows.
            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(_mContext, ViewTicketDetailActivity.class);
                    intent.putExtra("selectedDate", listTicketSelectionNumbers.get(getLayoutPosition()).getDate());
                    _mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills up to seven views from the array, padding each to two digits ("7" becomes "07").
     * Indexes past six match no case and are ignored.
     */
    private void setLotteryNumbersToView(ViewHolder holder, String[] lotteryNumber) {
        try {
            NumberFormat f = new DecimalFormat("00");
            // A null or empty array leaves the views unchanged.
            if (lotteryNumber != null && lotteryNumber.length > 0) {
                for (int i = 0; i < lotteryNumber.length; i++) {
                    switch (i) {
                        case 0:
                            holder.tvTicketNumberOne.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 1:
                            holder.tvTicketNumberTwo.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 2:
                            holder.tvTicketNumberThree.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 3:
                            holder.tvTicketNumberFour.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 4:
                            holder.tvTicketNumberFive.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 5:
                            holder.tvTicketNumberSix.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                        case 6:
                            holder.tvTicketNumberSeven.setText(f.format(Integer.parseInt(lotteryNumber[i])));
                            break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
