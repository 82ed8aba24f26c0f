/*
 * Pairs a bitmap with the matrix that places it on the sticker layer, and hit-tests points against
 * the bitmap's transformed bounds.
 */
package com.obrelor.pungrow.view.edit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 贴图项：图片和它在贴图层上的变换矩阵。
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix;

    /**
     * Reused by getDstRect, so each call overwrites the rectangle returned by the previous one;
     * copy it to keep it.
     */
    private final RectF mRect = new RectF();

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.matrix = new Matrix();
    }

    /**
     * The bitmap's bounds mapped through the current matrix, in view coordinates.
     */
    public RectF getDstRect() {
        mRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(mRect);
        return mRect;
    }

    public boolean contains(float x, float y) {
        return getDstRect().contains(x, y);
    }
}
