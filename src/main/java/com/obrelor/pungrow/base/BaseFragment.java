/*
 * Base fragment that caches its host activity as type T and gives subclasses the empty hooks
 * onShow, updateData and saveChange to override.
 */
package com.obrelor.pungrow.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment<T> extends Fragment {
    protected View mRootView;
    protected T mActivity;

    /**
     * The cast to T is unchecked, so a wrong T only fails later, where the value is used as T.
     */
    protected T ensureActivity() {
        if (mActivity == null) {
            mActivity = (T) getActivity();
        }
        return mActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureActivity();
    }

    //显示与该fragment相关的数据
    public void onShow(){}

    public void updateData(){

    }

    public void saveChange() {

    }
}
