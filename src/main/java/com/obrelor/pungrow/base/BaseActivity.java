/*
 * Base for the app's screens: subclasses supply initView, bindData and setListener,
 * getMainApplication casts the application to BaseApplication, and back finishes the activity.
 */
package com.obrelor.pungrow.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类: 子类在 onCreate 里依次调用 initView、bindData、setListener
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initView();

    protected abstract void bindData();

    protected abstract void setListener();

    public BaseApplication getMainApplication() {
        return (BaseApplication) getApplication();
    }

    /**
     * 关闭当前界面
     */
    public void back() {
        finish();
    }
}
