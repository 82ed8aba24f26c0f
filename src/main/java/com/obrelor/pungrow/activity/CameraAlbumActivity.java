/*
 * Lets the user choose a background picture from two tabs, an online album fragment and a local
 * album fragment, and returns the picture's local path to the caller. A fragment reports a choice
 * through setSelectedViewData, which stores it and asks every fragment to refresh, so both tabs
 * show the same selection. The confirm button runs DownLoadAsyncTask. When checkIsHttpUrl accepts
 * the address, Glide downloads it to a cached file; otherwise the string is returned as is. The
 * path goes back under KEY_SELECT_SOURCE with RESULT_OK, while Back returns RESULT_CANCELED.
 */
package com.obrelor.pungrow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.fragment.LocalAlbumFragment;
import com.obrelor.pungrow.activity.fragment.OnlineAlbumFragment;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * @describe 选择相册
 */

public class CameraAlbumActivity extends BaseActivity {
    private ViewPager mAlbumViewPager;
    private AlbumPagerAdapter mAlbumPagerAdapter;
    private TabLayout mtitleTabLayout;
    private List<BaseFragment> mFragmentList;
    private ImageView mBackImage;
    private ImageView mCompleteImage;
    /**
     * Current choice shared by both tabs. It is null until a fragment sets one, and the confirm
     * button does nothing while it is null.
     */
    private AlbumPictureViewData selectedViewData;
    /**
     * Progress dialog shared by DownLoadAsyncTask and onDestroy; whichever runs first dismisses it
     * and clears the field.
     */
    private Dialog dialog;
    public static final int REQUEST_SELECT_ALBUM = 1;
    /**
     * Extra key under which the chosen path goes back to the caller; CameraActivity reads it in
     * onActivityResult.
     */
    public static final String KEY_SELECT_SOURCE = "key_select_source";
    /**
     * Tab titles, indexed the same way as mFragmentList: the online fragment first and the local
     * album second.
     */
    private static final String[] titleTab = {"在线选择", "相册选择"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_album);
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mBackImage = (ImageView) findViewById(R.id.btn_back);
        mtitleTabLayout = (TabLayout) findViewById(R.id.tab_camera_album);
        mCompleteImage = (ImageView) findViewById(R.id.btn_confirm);
        mAlbumViewPager = (ViewPager) findViewById(R.id.vp_camera_album);
        mFragmentList = new ArrayList<>();
        // getItem and getPageTitle both index by position in this list, so its order must match
        // titleTab.
        mFragmentList.add(new OnlineAlbumFragment());
        mFragmentList.add(new LocalAlbumFragment());
    }

    @Override
    protected void bindData() {
        mAlbumPagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager());
        mAlbumViewPager.setAdapter(mAlbumPagerAdapter);
        mtitleTabLayout.setupWithViewPager(mAlbumViewPager);
        mtitleTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mAlbumViewPager.setCurrentItem(0);
    }

    @Override
    protected void setListener() {
        mCompleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedViewData != null){
                    DownLoadAsyncTask downLoadAsyncTask = new DownLoadAsyncTask();
                    // THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks
                    // instead of queuing behind them on the default serial executor.
                    downLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedViewData.getOriginalUrl());
                }
            }
        });
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                back();
            }
        });
    }

    public void setSelectedViewData(AlbumPictureViewData selectedViewData) {
        this.selectedViewData = selectedViewData;
        for (BaseFragment baseFragment : mFragmentList) {
            // Every fragment is refreshed, not only the one that made the choice, so the other tab
            // can update its view of the selection too.
            baseFragment.updateData();
        }
    }

    public AlbumPictureViewData getSelectedViewData() {
        return selectedViewData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedViewData = null;
        // 下载未完成时界面关闭：收起进度框，免得窗口泄漏、之后对已销毁的窗口 dismiss
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    class AlbumPagerAdapter extends FragmentPagerAdapter {

        public AlbumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return mFragmentList != null ? mFragmentList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleTab[position];
        }
    }

    class DownLoadAsyncTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the field so that onPostExecute or onDestroy can dismiss it.
            dialog = ProgressDialog.show(CameraAlbumActivity.this, "", getResources().getString(R.string.dealing));
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            boolean isHttpURL = FileUtils.checkIsHttpUrl(url);
            if(isHttpURL) {
                // downloadOnly fetches the file into Glide's cache with twice the screen width and
                // height as the target size, and get() blocks this background thread until the
                // file is there or the download fails.
                FutureTarget<File> task = Glide.with(CameraAlbumActivity.this)
                        .load(url)
                        .downloadOnly(ScreenUtils.getScreenWidth()*2, ScreenUtils.getScreenHeight()*2);
                try {
                    File cacheFile = task.get();
                    url = cacheFile.getAbsolutePath();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // A failed or interrupted download yields null, which onPostExecute reports
                    // with a toast.
                    url = null;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    url = null;
                }
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            // Covers both a null from a failed download and an empty input string; the screen
            // stays open so the user can try again.
            if(TextUtils.isEmpty(result)){
                Toast.makeText(CameraAlbumActivity.this, "图片下载失败,请重新尝试.", Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent();
                intent.putExtra(KEY_SELECT_SOURCE,result);
                // CameraActivity checks for RESULT_OK before it reads the path and applies the
                // background.
                CameraAlbumActivity.this.setResult(Activity.RESULT_OK,intent);
                back();
            }
        }
    }
}
