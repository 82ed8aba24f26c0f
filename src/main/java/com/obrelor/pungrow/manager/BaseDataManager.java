/*
 * Holds a generic list of items together with listeners to notify about changes. add and
 * removeByValue change the list under the object lock and then call update on every registered
 * listener. removeByPosition and clear change it without notifying. get, getSize and getList read
 * without locking, and getList returns the live list itself rather than a copy.
 */
package com.obrelor.pungrow.manager;

import com.obrelor.pungrow.listener.OnDataChangedListener;

import java.util.ArrayList;
import java.util.List;

public class BaseDataManager<T> {

    protected List<T> mDataList = new ArrayList<>();

    /**
     * Created lazily on the first registration, so null means no listener was ever added.
     */
    private List<OnDataChangedListener> mOnDataChangedListeners;

    public synchronized void add(T viewData) {
        mDataList.add(viewData);
        notifyData();
    }

    public T get(int position) {
        return mDataList.get(position);
    }

    public int getSize() {
        return mDataList.size();
    }

    /**
     * 思考对象是否实现了equal方法
     *
     * @param vaule 移除 vaule
     */
    public synchronized void removeByValue(T vaule) {
        // Removes the first element that is equal by equals(), and notifies even when nothing
        // matched.
        mDataList.remove(vaule);
        notifyData();
    }

    /**
     * 在增删数据时，注意添加 {@link #notifyData()} 用来在数据改变时更新界面显示
     */
    public synchronized void removeByPosition(int position) {
        mDataList.remove(position);
    }

    public void clear() {
        mDataList.clear();
    }

    public void registerDataChangedListener(OnDataChangedListener onDataChangedListener) {
        if (mOnDataChangedListeners == null) {
            mOnDataChangedListeners = new ArrayList<>();
        }
        mOnDataChangedListeners.add(onDataChangedListener);
    }

    public void unRegisterDataChangedListener(OnDataChangedListener onDataChangedListener) {
        if (mOnDataChangedListeners != null && mOnDataChangedListeners.size() > 0) {
            mOnDataChangedListeners.remove(onDataChangedListener);
        }
    }


    public void notifyData() {
        if (mOnDataChangedListeners != null) {
            for (OnDataChangedListener onDataChangedListener : mOnDataChangedListeners) {
                onDataChangedListener.update();
            }
        }
    }

    public List<T> getList() {
        return mDataList;
    }
}
