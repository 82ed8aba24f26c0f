/*
 * Popup sized to fit an icon plus a width given by the caller, shown just above an anchor view.
 * The constructor inflates the layout and then sets size and touch behaviour. showUp places the
 * popup using iconWidth and popupHeight, which setPopConfig stores during construction.
 */
package com.obrelor.pungrow.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.obrelor.pungrow.R;

public class PopupWindowView extends PopupWindow {
    private View parentView;
    private int iconWidth;
    private int popupWidth;
    private int popupHeight;

    public PopupWindowView(Context context, int itemWidth) {
        super(context);
        initView(context);
        setPopConfig(context, itemWidth);
        initData(context);
    }

    private void initView(Context context) {
        parentView = View.inflate(context, R.layout.popup_window_picture_list_item, null);
        setContentView(parentView);
    }

    private void initData(Context context) {

    }

    private void setPopConfig(Context context, int itemWidth) {
        iconWidth = context.getResources().getDimensionPixelOffset(R.dimen.album_list_popup_icon_size);
        // The width adds the icon dimension to the caller's item width. An item of 200 px with an
        // icon of 40 px gives a popup 240 px wide.
        popupWidth = iconWidth + itemWidth;
        popupHeight = context.getResources().getDimensionPixelOffset(R.dimen.album_list_popup_height);
        setWidth(popupWidth);
        setHeight(popupHeight);
        setFocusable(true);
        // Being focusable and outside-touchable, with a background set, lets a touch outside the
        // popup close it. The zero color keeps that background invisible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    public void showUp(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup's top-left corner goes half an icon left of the anchor and one popup height
        // above it, so its bottom edge meets the anchor's top. An anchor at (300, 800) with
        // iconWidth 40 and popupHeight 120 puts the popup at (280, 680).
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] - iconWidth/2, location[1] - popupHeight);
    }
}
