/*
 * Forwards its three constructors to RecyclerView and adds no behaviour of its own, so in a layout
 * it acts exactly like the base class.
 */
package com.obrelor.pungrow.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 颜色列表用的 RecyclerView。
 */
public class ScaleRecyclerView extends RecyclerView {

    public ScaleRecyclerView(Context context) {
        super(context);
    }

    public ScaleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
