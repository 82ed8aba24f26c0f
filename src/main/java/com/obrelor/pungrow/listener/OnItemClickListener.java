/*
 * Item click callback receiving the clicked item's position and its View.
 */
package com.obrelor.pungrow.listener;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(int position, View view);

}
