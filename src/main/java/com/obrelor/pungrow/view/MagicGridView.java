/*
 * Draws a rule-of-thirds overlay: two vertical and two horizontal translucent white lines that
 * split the view into a three-by-three grid at its current size.
 */
package com.obrelor.pungrow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 九宫格构图辅助线。
 */
public class MagicGridView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MagicGridView(Context context) {
        this(context, null);
    }

    public MagicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x80FFFFFF);
        // One dp in pixels, so the lines look equally thin on any screen.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        for (int i = 1; i < 3; i++) {
            // A 300-wide view gets lines at x = 100 and 200.
            float x = width * i / 3f;
            float y = height * i / 3f;
            canvas.drawLine(x, 0, x, height, mPaint);
            canvas.drawLine(0, y, width, y, mPaint);
        }
    }
}
