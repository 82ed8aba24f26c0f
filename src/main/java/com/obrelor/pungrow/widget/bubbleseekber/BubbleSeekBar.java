/*
 * Draws a seek bar with integer progress from 0 to 100: a grey track, a coloured part filled up to
 * the thumb, and a round thumb in the same colour. Touch maps the finger's x position onto the
 * span between the thumb centres at either end, and notifies the listener whenever the rounded
 * value changes. On release or cancel the parent may intercept touches again and the listener
 * hears getProgressOnFinally, preceded by getProgressOnActionUp only for a real release. Each
 * callback passes the integer progress twice, the second time widened to float.
 */
package com.obrelor.pungrow.widget.bubbleseekber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 0~100 的进度条：轨道、已选部分和滑块。
 */
public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTrackColor = 0xFFD4D6E1;
    private int mSecondTrackColor = 0xFFFF4081;
    /**
     * Radius and track width in pixels, converted from 8 dp and 2 dp in the constructor.
     */
    private float mThumbRadius;
    private float mTrackSize;
    private int mProgress;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbRadius = dp2px(8);
        mTrackSize = dp2px(2);
        // Round caps give the track and the filled part rounded ends.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setProgress(int progress) {
        // Clamped to 0..100; no listener is called, so only touch changes are reported.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content height is three thumb radii (24 dp for the 8 dp thumb) plus padding, and
        // resolveSize lets the parent's limit override it; width takes whatever the parent's spec
        // allows.
        int height = (int) (mThumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float getLeftX() {
        // Track ends sit one thumb radius inside the padding, so the thumb is never clipped at 0
        // or 100.
        return getPaddingLeft() + mThumbRadius;
    }

    private float getRightX() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getLeftX();
        float right = getRightX();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // With left 20, right 220 and progress 25, the thumb sits at 20 + 200 * 25 / 100 = 70.
        float thumbX = left + (right - left) * mProgress / MAX;

        mPaint.setStrokeWidth(mTrackSize);
        mPaint.setColor(mTrackColor);
        canvas.drawLine(left, cy, right, cy, mPaint);
        mPaint.setColor(mSecondTrackColor);
        // The filled part is drawn over the grey track, in the second colour.
        canvas.drawLine(left, cy, thumbX, cy, mPaint);
        canvas.drawCircle(thumbX, cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a drag that starts here; released
                    // again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                updateProgress(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (mListener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        mListener.getProgressOnActionUp(mProgress, mProgress);
                    }
                    mListener.getProgressOnFinally(mProgress, mProgress);
                }
                break;
            default:
                break;
        }
        return true;
    }

    // 根据手指 x 坐标计算进度
    private void updateProgress(float x) {
        float left = getLeftX();
        float right = getRightX();
        // Skips a view too narrow for a track, which would divide by zero or reverse the mapping.
        if (right <= left) {
            return;
        }
        // Progress is the finger's fraction of the track, rounded and then clamped, so x left of
        // the track gives 0 and right of it gives 100; with left 20, right 220 and x 121, 101 /
        // 200 * 100 = 50.5 rounds to 51.
        int progress = Math.round((x - left) / (right - left) * MAX);
        progress = Math.max(0, Math.min(MAX, progress));
        // Redraw and callback happen only when the integer value changes, not on every move.
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(mProgress, mProgress);
            }
        }
    }
}
