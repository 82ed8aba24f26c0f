/*
 * Shows the app name followed by the installed version name on one line, under a navigator bar
 * whose left button closes the screen. onCreate sets the layout before it runs initView, bindData
 * and setListener, because the last two use the views that initView looks up.
 */
package com.obrelor.pungrow.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.widget.CustomNavigatorBar;

/**
 * 关于: 应用名称和版本
 */
public class AboutActivity extends BaseActivity {
    private CustomNavigatorBar mCustomNavigatorBar;
    private TextView mVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mCustomNavigatorBar = (CustomNavigatorBar) findViewById(R.id.custom_title);
        mVersionText = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void bindData() {
        // Starts empty so that a failed package lookup still shows the app name, followed by a
        // single trailing space.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mVersionText.setText(getString(R.string.app_name) + " " + versionName);
    }

    @Override
    protected void setListener() {
        // The left button calls back from BaseActivity, which finishes this activity.
        mCustomNavigatorBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
