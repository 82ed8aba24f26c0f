/*
 * Holds a stack of bitmap stickers, each with its own matrix, and lets the user drag or
 * pinch-scale the one a touch lands on. Stickers live in a LinkedHashMap keyed by an increasing
 * id, so they draw in insertion order with later ones on top, and hit tests walk the values
 * backwards to find the topmost. A gesture picks its sticker on ACTION_DOWN and keeps it until
 * ACTION_UP or ACTION_CANCEL; one finger translates it and two fingers scale it about its centre.
 * getBank hands out the live map to callers that render the stickers elsewhere.
 */
package com.obrelor.pungrow.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 贴图层：可添加多个贴图，单指拖动、双指缩放。
 */
public class StickerView extends View {

    private final LinkedHashMap<Integer, StickerItem> mBank = new LinkedHashMap<>();
    /**
     * Ids only grow and are not reused after clear, so keys stay unique for the life of the view.
     */
    private int mNextId = 0;

    private StickerItem mCurrentItem;
    private float mLastX, mLastY;
    /**
     * Finger spread at the previous pinch step; zero means no baseline, which blocks scaling until
     * a second finger goes down again.
     */
    private float mLastDist;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the bitmap centred in the view, scaled down to half the view width when wider.
     */
    public void addBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        StickerItem item = new StickerItem(bitmap);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Translate first so the bitmap centre lands on the view centre, then scale about that
        // centre so it stays centred; a 1000-wide bitmap in a 600-wide view gets scale 300/1000 =
        // 0.3. Before layout the size is zero, so the bitmap is centred on the origin and not
        // scaled.
        item.matrix.postTranslate(cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f);
        if (getWidth() > 0 && bitmap.getWidth() > getWidth() / 2f) {
            float scale = (getWidth() / 2f) / bitmap.getWidth();
            item.matrix.postScale(scale, scale, cx, cy);
        }
        mBank.put(mNextId++, item);
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return mBank;
    }

    public void clear() {
        mBank.clear();
        mCurrentItem = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : mBank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentItem = findItem(event.getX(), event.getY());
                if (mCurrentItem == null) {
                    // Returning false on a miss means this view gets none of the rest of the
                    // gesture, so views below can handle it.
                    return false;
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // A second finger down sets the pinch baseline.
                    mLastDist = distance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentItem == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    // 双指缩放，以贴图中心为缩放中心
                    float dist = distance(event);
                    // Each step scales by new spread over old, so spreads of 100 then 120 px scale
                    // by 1.2; over the gesture the steps multiply to the final spread over the
                    // first.
                    if (mLastDist > 0 && dist > 0) {
                        RectF rect = mCurrentItem.getDstRect();
                        float scale = dist / mLastDist;
                        mCurrentItem.matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
                        invalidate();
                    }
                    mLastDist = dist;
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    mCurrentItem.matrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 剩下的手指继续拖动，避免跳动
                if (event.getPointerCount() == 2) {
                    // With two pointers, the one not lifting has the other index (0 or 1); its
                    // position becomes the drag origin for the next single-finger move.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(index);
                    mLastY = event.getY(index);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentItem = null;
                // Clearing the baseline means the next gesture scales only after a fresh
                // second-finger down.
                mLastDist = 0;
                break;
            default:
                break;
        }
        return true;
    }

    // 从最上层开始查找
    private StickerItem findItem(float x, float y) {
        // Copied to a list because the map has no reverse iteration; the last inserted, drawn on
        // top, is tested first.
        List<StickerItem> items = new ArrayList<>(mBank.values());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        // Only pointers 0 and 1 count; any further fingers are ignored.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
