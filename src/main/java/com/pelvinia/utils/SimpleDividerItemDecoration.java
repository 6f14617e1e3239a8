/*
 * Reserves a strip below every RecyclerView row and paints a grey bar into it, except below the
 * row at the adapter's last position, which keeps the gap but gets no bar. getItemOffsets and
 * onDraw share mHeight, so the reserved gap and the drawn bar are always the same thickness.
 */
package com.pelvinia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvinia.R;

/**
 * Draws a thin grey line below each row of a RecyclerView except the last one.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        // One pixel per density unit, rounded and never below 1: density 0.75 rounds to 1, and
        // density 2.625 rounds to 3.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Compares the adapter position, not the child index, so only the row for the final
            // item loses its bar, wherever that row sits among the laid-out children.
            if (parent.getChildAdapterPosition(child) == lastPosition) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar begins past the child's bottom margin, so it fills the strip that
            // getItemOffsets reserved. getBottom does not include any translationY on the child.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
