/*
 * Long-click callback given the item position and View, returning a boolean.
 */
package com.obrelor.pungrow.listener;

import android.view.View;

public interface OnItemLongClickListener {

    boolean onLongClick(int position, View view);
}
