/*
 * Shows one block of possibly multi-line text whose top-left sits at layout_x, layout_y, scaled
 * and rotated about that corner. A touch that starts on the text and moves past the touch slop
 * drags it. A tap on empty space, or any tap when there is no text, calls the listener's
 * createText with the tap point, so the host can ask for text and pass it to setText. drawText
 * takes position, scale and angle as parameters, so the same text can be drawn onto another
 * canvas. Hit testing undoes the same scale and rotation, so it matches what is drawn.
 */
package com.obrelor.pungrow.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 文字层：点击空白处请求输入文字，按住文字可拖动。
 */
public class TextStickerView extends View {

    public interface OnViewListener {
        void createText(float x, float y);
    }

    // 文字左上角位置
    public int layout_x = 0;
    public int layout_y = 0;
    /**
     * Public fields read by drawText on each draw; code that changes them directly must call
     * invalidate to show the change.
     */
    public float mScale = 1;
    public float mRotateAngle = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private OnViewListener mListener;

    /**
     * Touch slop in pixels, used both as the tap-versus-drag threshold and as padding around the
     * text's hit box.
     */
    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Text position at touch-down; a drag adds the total finger offset to it rather than summing
     * per-move steps, so int truncation does not build up.
     */
    private int mDownLayoutX, mDownLayoutY;
    private boolean mOnText;
    private boolean mMoved;

    public TextStickerView(Context context) {
        super(context);
        init(context);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics()));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewListener(OnViewListener listener) {
        mListener = listener;
    }

    public void setText(String text, float x, float y) {
        mText = text == null ? "" : text;
        // Float coordinates are truncated to whole pixels.
        layout_x = (int) x;
        layout_y = (int) y;
        invalidate();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void clearTextContent() {
        mText = "";
        invalidate();
    }

    public void resetView() {
        mText = "";
        // Puts the text's top-left corner, not its centre, at the view centre; before layout this
        // is 0,0.
        layout_x = getWidth() / 2;
        layout_y = getHeight() / 2;
        mScale = 1;
        mRotateAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, layout_x, layout_y, mScale, mRotateAngle);
    }

    /**
     * Draws the text with its left-top at (x, y), rotated and scaled around that point.
     */
    public void drawText(Canvas canvas, int x, int y, float scale, float rotateAngle) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height.
        float lineHeight = fm.descent - fm.ascent;
        String[] lines = mText.split("\n");
        canvas.save();
        // Canvas rotate then scale makes points scale first and rotate second about (x, y), the
        // same transform isOnText builds with setScale and postRotate.
        canvas.rotate(rotateAngle, x, y);
        canvas.scale(scale, scale, x, y);
        for (int i = 0; i < lines.length; i++) {
            // Line i has its baseline at y - ascent + i * lineHeight, so the top of the first line
            // touches y; with ascent -22 and line height 28, baselines fall at y+22 and y+50.
            canvas.drawText(lines[i], x, y - fm.ascent + i * lineHeight, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDownLayoutX = layout_x;
                mDownLayoutY = layout_y;
                mOnText = isOnText(x, y);
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has gone past the slop, the touch stays a drag even if it comes
                // back.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved && mOnText) {
                    // Moves the text only when the touch began on it; a drag that starts on empty
                    // space does nothing.
                    layout_x = mDownLayoutX + (int) (x - mDownX);
                    layout_y = mDownLayoutY + (int) (y - mDownY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Check the lift point too, since it can be past the slop even when every move
                // event was within it.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                // Only a tap off the text asks for new text; drags, and taps on existing text, do
                // not.
                if (!mMoved && !mOnText && mListener != null) {
                    mListener.createText(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    // 点是否落在文字区域内（考虑缩放和旋转）
    private boolean isOnText(float x, float y) {
        if (TextUtils.isEmpty(mText)) {
            return false;
        }
        // Build drawText's scale-then-rotate transform and map the touch back through its inverse
        // into unscaled, unrotated text space; when mScale is 0 the matrix cannot be inverted and
        // the raw point is tested instead.
        Matrix m = new Matrix();
        m.setScale(mScale, mScale, layout_x, layout_y);
        m.postRotate(mRotateAngle, layout_x, layout_y);
        Matrix inverse = new Matrix();
        float[] pt = {x, y};
        if (m.invert(inverse)) {
            inverse.mapPoints(pt);
        }
        String[] lines = mText.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, mPaint.measureText(line));
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float height = (fm.descent - fm.ascent) * lines.length;
        // The box spans the widest line and all lines' heights, padded by the slop on every side
        // so small text is still easy to grab.
        return pt[0] >= layout_x - mTouchSlop && pt[0] <= layout_x + width + mTouchSlop
                && pt[1] >= layout_y - mTouchSlop && pt[1] <= layout_y + height + mTouchSlop;
    }
}
