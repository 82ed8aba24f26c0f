/*
 * Shows the application's videos in a two-column grid and redraws it when the video data manager
 * reports a change. bindData sets the grid layout, spacing and adapter, then registers the
 * activity as the manager's change listener. onDestroy removes that registration, so the manager
 * stops calling update once the screen is gone.
 */
package com.obrelor.pungrow.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.adapter.VideoAlbumGridAdapter;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.listener.OnDataChangedListener;
import com.obrelor.pungrow.manager.VideoDataManager;
import com.obrelor.pungrow.widget.CustomNavigatorBar;
import com.obrelor.pungrow.widget.SpaceItemDecoration;

public class VideoListActivity extends BaseActivity implements View.OnClickListener,OnDataChangedListener{
    private CustomNavigatorBar mCustomNavigatorBar;
    private RecyclerView mRecyclerView;
    private VideoAlbumGridAdapter mVideoAlbumGridAdapter;
    private VideoDataManager videoDataManager;
    /**
     * Shared by the grid layout manager and the spacing decoration, so the gaps are computed for
     * the same column count.
     */
    private static final int GRID_COLUMN_NUM = 2;
    private ImageView createImage;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mCustomNavigatorBar = (CustomNavigatorBar) findViewById(R.id.custom_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.video_list);
        createImage = (ImageView) findViewById(R.id.iv_create);
    }

    @Override
    protected void bindData() {
        videoDataManager = getMainApplication().getVideoDataManager();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GRID_COLUMN_NUM);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is handed the manager itself, so update only notifies it and passes no new
        // data.
        mVideoAlbumGridAdapter = new VideoAlbumGridAdapter(this, videoDataManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().
                getDimensionPixelOffset(R.dimen.activity_video_item_divider_size), GRID_COLUMN_NUM));
        mRecyclerView.setAdapter(mVideoAlbumGridAdapter);
        // Registered last, after the adapter is attached, so a change reported right away has a
        // grid to refresh.
        videoDataManager.registerDataChangedListener(this);
    }

    @Override
    protected void setListener() {
        createImage.setOnClickListener(this);
        mCustomNavigatorBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_create:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; otherwise later changes would still reach this
        // destroyed activity.
        videoDataManager.unRegisterDataChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void update() {
        // Changes reported while the activity is closing are ignored, since the grid is about to
        // go away.
        if(isFinishing()){
            return;
        }
        if(mVideoAlbumGridAdapter != null){
            mVideoAlbumGridAdapter.notifyDataSetChanged();
        }
    }
}
