/*
 * Adds equal gaps around grid cells for a fixed column count: each cell gets mSpace below, the
 * first row also gets it above, and left and right insets split the spacing evenly across columns.
 */
package com.obrelor.pungrow.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的等间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;
    private int mColumnCount;

    public SpaceItemDecoration(int space, int columnCount) {
        mSpace = space;
        mColumnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mColumnCount;
        // 每列分到相同的左右间距, 列与列之间和两边都是 mSpace
        outRect.left = mSpace - column * mSpace / mColumnCount;
        outRect.right = (column + 1) * mSpace / mColumnCount;
        if (position < mColumnCount) {
            outRect.top = mSpace;
        }
        outRect.bottom = mSpace;
    }
}
