/*
 * Records finger strokes on an offscreen ARGB bitmap the size of the view, and shows that bitmap
 * on each draw. A touch-down creates the bitmap once the view has a nonzero size. Each move adds a
 * quadratic curve between midpoints of successive touch points, drawn straight into the bitmap, so
 * earlier strokes need not be kept as paths. getPaintBit exposes the bitmap to callers that
 * compose the final image, and reset drops it so the next touch starts a fresh one.
 */
package com.obrelor.pungrow.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂鸦层：手指轨迹画到一张与控件同尺寸的透明位图上。
 */
public class CustomPaintView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Null until the first sized touch or after reset; mPaintCanvas is set and cleared together
     * with it, so it always draws into this bitmap.
     */
    private Bitmap mPaintBit;
    private Canvas mPaintCanvas;

    /**
     * Last raw touch point, used as the control point of the next curve.
     */
    private float mLastX, mLastY;
    // 上一段曲线的终点（两点中点）
    private float mMidX, mMidY;

    public CustomPaintView(Context context) {
        super(context);
        init();
    }

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(10);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public Bitmap getPaintBit() {
        return mPaintBit;
    }

    /**
     * Drops the strokes. The bitmap is not recycled, since a save task may still be drawing it.
     */
    public void reset() {
        // The next touch-down creates a fresh transparent bitmap, so old strokes vanish;
        // getPaintBit returns null until then.
        mPaintBit = null;
        mPaintCanvas = null;
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaintBit != null) {
            canvas.drawBitmap(mPaintBit, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ensureBitmap();
                // Control point and segment start both begin at the touch point, so the first move
                // curves out of it.
                mLastX = mMidX = x;
                mLastY = mMidY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 每段从上一个中点二次曲线到新的中点
                float midX = (mLastX + x) / 2;
                // Last point (0,0) and new point (10,0) give midpoint (5,0): the segment runs from
                // the previous midpoint (0,0), bending toward (0,0), to (5,0).
                float midY = (mLastY + y) / 2;
                // The path holds only the newest segment; without the reset, drawSegment would
                // paint earlier segments onto the bitmap again.
                mPath.reset();
                mPath.moveTo(mMidX, mMidY);
                mPath.quadTo(mLastX, mLastY, midX, midY);
                drawSegment();
                mMidX = midX;
                mMidY = midY;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                mPath.reset();
                // Finish with a straight line from the last midpoint to the lift point, which the
                // curves stopped half a step short of.
                mPath.moveTo(mMidX, mMidY);
                mPath.lineTo(x, y);
                drawSegment();
                mPath.reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void drawSegment() {
        // Covers a stroke that began before the view had a size; if the size is still zero, the
        // segment is dropped.
        if (mPaintCanvas == null) {
            ensureBitmap();
        }
        if (mPaintCanvas != null) {
            mPaintCanvas.drawPath(mPath, mPaint);
            invalidate();
        }
    }

    private void ensureBitmap() {
        // Size is checked because createBitmap rejects zero dimensions; an existing bitmap is kept
        // even if the view later changes size.
        if (mPaintBit == null && getWidth() > 0 && getHeight() > 0) {
            mPaintBit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mPaintCanvas = new Canvas(mPaintBit);
        }
    }
}
