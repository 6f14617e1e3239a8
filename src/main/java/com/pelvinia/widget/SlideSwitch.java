/*
 * An on/off switch drawn entirely from one boolean, mIsOpen: a rounded track inside the padding
 * and a white circle at one end. performClick flips the state, redraws and calls the listener.
 * setState changes the state and redraws without calling the listener. The preferred size is 52 by
 * 30 density pixels unless the parent's measure spec sets otherwise.
 */
package com.pelvinia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelvinia.R;

/**
 * An on/off switch: a rounded track, accent-coloured when on and grey when off, with a white
 * thumb at its right or left end. A tap turns it over and tells the listener (open() when turned
 * on, close() when turned off); setState only sets it.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final int mOnColor;
    private final int mOffColor;
    private boolean mIsOpen;
    private SlideListener mListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOnColor = ContextCompat.getColor(context, R.color.colorAccent);
        mOffColor = ContextCompat.getColor(context, R.color.grey);
        // Makes the view clickable so that a tap reaches performClick.
        setClickable(true);
    }

    /**
     * Only sets the state and redraws. Use it to show a stored value without triggering open() or
     * close().
     */
    public void setState(boolean isOpen) {
        mIsOpen = isOpen;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the new value decides whether open() or
        // close() is called.
        mIsOpen = !mIsOpen;
        invalidate();
        if (mListener != null) {
            if (mIsOpen) {
                mListener.open();
            } else {
                mListener.close();
            }
        }
        // super.performClick still runs any OnClickListener and sends the accessibility click
        // event. The method returns true whatever that call returns.
        super.performClick();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the exact size under EXACTLY, and the preferred size under AT_MOST as
        // long as it fits. At density 2 the preferred size is 104 by 60 pixels.
        setMeasuredDimension(resolveSize(Math.round(52 * density), widthMeasureSpec),
                resolveSize(Math.round(30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The radius is half the inner height, so the track's ends are semicircles and the thumb's
        // centre sits one radius in from either end.
        float radius = (bottom - top) / 2;

        mPaint.setColor(mIsOpen ? mOnColor : mOffColor);
        mTrack.set(left, top, right, bottom);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        mPaint.setColor(Color.WHITE);
        float centerX = mIsOpen ? right - radius : left + radius;
        // The thumb is 80% of the track radius, which leaves a rim of track colour around it. With
        // a 60 px inner height, the radius is 30 and the thumb radius is 24.
        canvas.drawCircle(centerX, top + radius, radius * 0.8f, mPaint);
    }
}
