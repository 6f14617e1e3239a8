/*
 * Shows a list of strings as rows of a single-choice list, with the radio button checked only on
 * the row whose position was given at construction. getView inflates a row only when no recycled
 * view is offered, then caches the row's text and radio button in a ViewHolder kept as the view's
 * tag. The list is held by reference and the selection is set once, so the rows reflect whatever
 * the list and that position hold when they are drawn.
 */
package com.pelvinia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvinia.R;

import java.util.ArrayList;

/**
 * The rows of a single-choice list dialog: each item's text, with the selected row's radio button
 * checked.
 */
public class SingleItemSelectionAdapter extends BaseAdapter {

    private Context _mContext;
    private ArrayList<String> mItems;
    /**
     * A position outside 0 to size-1, such as -1, leaves every radio button unchecked.
     */
    private int mSelectedPosition;

    public SingleItemSelectionAdapter(Context context, ArrayList<String> items, int selectedPosition) {
        _mContext = context;
        mItems = items;
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched; a recycled convertView already carries its
        // holder in its tag, which saves a findViewById per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(_mContext).inflate(R.layout.row_single_item_selection, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.row_single_item_selection_tvName);
            holder.rbSelected = (RadioButton) convertView.findViewById(R.id.row_single_item_selection_rbSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mItems.get(position));
        // Set on every call, both true and false, because a recycled row may still be checked from
        // the item it showed before.
        holder.rbSelected.setChecked(position == mSelectedPosition);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        RadioButton rbSelected;
    }
}
