/*
 * Plays the current video from the application's video data manager in a player sized from the
 * screen. The screen has edit, save and share controls, and a title bar whose left button closes
 * the screen and whose right image asks to delete the video. onCreate runs initView,
 * calculateView, bindData and setListener in that order, so the views exist before they are sized,
 * filled and wired. Playback is released whenever the screen pauses, and a back press goes to the
 * player first.
 */
package com.obrelor.pungrow.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.utils.ActivitySwitcher;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.utils.file.FileUtils;
import com.obrelor.pungrow.widget.CustomNavigatorBar;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    private CustomNavigatorBar mCustomNavigatorBar;
    private JCVideoPlayerStandard mJcVideoPlayerStandard;

    /**
     * Taken from the video data manager in bindData and may be null; then the player is not set
     * up, and confirming a delete removes nothing before closing.
     */
    private EditableVideoViewData mEditableVideoViewData;

    private View mShareView;
    private View mEditView;
    private View mSaveView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        // Needs the player found by initView, and casts the player's layout params to
        // RelativeLayout ones.
        calculateView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mCustomNavigatorBar = (CustomNavigatorBar) findViewById(R.id.custom_title);
        mJcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jc_video);
        mShareView = findViewById(R.id.rl_share);
        mEditView = findViewById(R.id.rl_edit);
        mSaveView = findViewById(R.id.rl_save);
    }

    @Override
    protected void bindData(){
        mEditableVideoViewData = getMainApplication().getVideoDataManager().getCurrentVideoData();
        if(mEditableVideoViewData != null){
            mJcVideoPlayerStandard.setUp(mEditableVideoViewData.getVideoPath(),JCVideoPlayer.SCREEN_LAYOUT_NORMAL,"");
        }
        // The edit control is shown whether or not a current video exists.
        mEditView.setVisibility(View.VISIBLE);
    }

    private void calculateView(){
        int imageWidth = ScreenUtils.getScreenWidth();
        // Height is width squared over screen height, in integer math: a 1080 by 1920 screen gives
        // 1080*1080/1920 = 607.
        int imageHeight = ScreenUtils.getScreenWidth() * ScreenUtils.getScreenWidth() / ScreenUtils.getScreenHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mJcVideoPlayerStandard.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        // Three sevenths of the free height goes above the player: (1920 - 607) * 3 / 7 = 562 on
        // the same screen, so the player sits slightly above center.
        layoutParams.topMargin = (ScreenUtils.getScreenHeight() - imageHeight) * 3 / 7;
        mJcVideoPlayerStandard.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player through the library's static call, so sound does not continue once
        // the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed()
    {
        // When the player reports that it handled the press itself, the activity stays open.
        if (JCVideoPlayer.backPress())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void setListener(){

        mSaveView.setOnClickListener(this);
        mEditView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mCustomNavigatorBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        mCustomNavigatorBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Confirmation dialog: the negative button only dismisses it, while the positive
              // button deletes the video's files and record and then closes the screen.
              new AlertDialog
                      .Builder(VideoActivity.this)
                      .setMessage("是否删除该视频?")
                      .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {

                          }
                      }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                        // The data directory is keyed by the video id. Files go first, then the
                        // database record, and only then does the screen close; with no current
                        // video there is nothing to delete and the screen just closes.
                        if (mEditableVideoViewData != null) {
                            FileUtils.deleteFile(getMainApplication().getFileManager().
                                    getRootDataDir(String.valueOf(mEditableVideoViewData.getId())));
                            getMainApplication().getVideoDataManager().deleteDB(mEditableVideoViewData);
                        }
                        back();
                  }
              }).create().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_edit:
                // Opens the picture list screen for editing.
                ActivitySwitcher.swtichToPictureListActivity(this);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
