/*
 * No-argument callback; BaseDataManager calls update on each registered listener.
 */
package com.obrelor.pungrow.listener;

public interface OnDataChangedListener {

    void update();
}
