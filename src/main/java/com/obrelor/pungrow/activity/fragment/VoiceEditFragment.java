/*
 * Records a voice over a preview of the video's pictures and lets the user play back or delete the
 * latest recording. bindData sizes the picture pager, gives RecordLayout its first save path and
 * sums the picture durations into videoDuration. Recording progress and playback progress both
 * feed switchImageWithDuration, which moves the progress bar and turns the pager to the picture at
 * that time. A finished recording becomes a VoiceViewData that is added first to the app's voice
 * manager and selected on the My Music page. The save path then moves to a fresh timestamped file.
 * Delete removes that recording's file and database entry and clears the selection if it pointed
 * at it.
 */
package com.obrelor.pungrow.activity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.utils.ImageLoaderUtil;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.utils.file.FileManager;
import com.obrelor.pungrow.utils.file.FileUtils;
import com.obrelor.pungrow.utils.media.VoicePlayer;
import com.obrelor.pungrow.widget.RecordLayout;
import com.obrelor.pungrow.widget.RecyclingPagerAdapter;

import java.io.File;

public class VoiceEditFragment extends BaseFragment<VoiceOperateActivity> {
    private RecordLayout recordLayout;

    private ViewPager mViewPager;

    private ProgressBar mProgressBar;

    private ImageView mIvRecord;

    private TextView mTvRecord;

    private TextView mTvDelete;

    private TextView mTvPlay;

    private VoiceEditPagerAdapter mVoiceEditPagerAdapter;

    private EditableVideoViewData mVideoViewData;

    /**
     * Sum of all pictures' durations, accumulated from 0 in bindData; it is the 100% mark for the
     * progress bar.
     */
    private long videoDuration;

    private int imageWidth;

    private int imageHeight;

    /**
     * The most recent finished recording from this screen, used by delete; null before any
     * recording and after a delete.
     */
    private VoiceViewData currentVoiceViewData;

    /**
     * Path the play button plays: initially the first save path, then the latest finished
     * recording.
     */
    private String voicePath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_voice_edit, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recordLayout = (RecordLayout) mRootView.findViewById(R.id.rl_record_icon);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.vp_picture);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.pb_video);
        mIvRecord = (ImageView) mRootView.findViewById(R.id.iv_record_icon);
        mTvRecord = (TextView) mRootView.findViewById(R.id.tv_record);
        mTvDelete = (TextView) mRootView.findViewById(R.id.tv_delete);
        mTvPlay = (TextView) mRootView.findViewById(R.id.tv_play);
        bindData();
        setListener();
    }

    private void bindData() {
        mVideoViewData = ((VoiceOperateActivity) getActivity()).getVideoViewData();
        imageWidth = ScreenUtils.getScreenWidth();
        // Height is width²/screenHeight in integer math, e.g. a 1080x1920 screen gives
        // 1080*1080/1920 = 607 px.
        imageHeight = imageWidth * ScreenUtils.getScreenWidth() / ScreenUtils.getScreenHeight();
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        mViewPager.setLayoutParams(layoutParams);

        mVoiceEditPagerAdapter = new VoiceEditPagerAdapter();
        mViewPager.setAdapter(mVoiceEditPagerAdapter);

        FileManager fileManager = BaseApplication.getBaseInstance().getFileManager();
        // The first recording's path, from the video id and the current time. Each finished
        // recording moves the save path on to a new file (onFinishedRecord); play uses the latest.
        voicePath = fileManager.getRecodeVoiceDirPath(String.valueOf(mVideoViewData.getId())) + System.currentTimeMillis() + "_录音.amr";
        recordLayout.setSavePath(voicePath);

        // Total playback length of all pictures
        for (int i = 0; i < mVideoViewData.getPictureDataSize(); i++) {
            // getTimeDuration is cast to int in switchImageWithDuration but summed as long here.
            videoDuration = videoDuration + mVideoViewData.getPictureDataByPosition(i).getTimeDuration();
        }
    }

    private void setListener() {

        recordLayout.setOnRecordListener(new RecordLayout.OnRecordListener() {
            @Override
            public void onProgressRecord(long currentDuration) {
                // While recording, the elapsed recording time drives which picture is shown.
                switchImageWithDuration(currentDuration);
            }

            @Override
            public void onFinishedRecord(final String audioPath) {
                // The id is the current time in seconds.
                currentVoiceViewData = new VoiceViewData(System.currentTimeMillis() / 1000);
                currentVoiceViewData.setVoicePath(audioPath);
                currentVoiceViewData.setType(1);
                // Keeps only the file name after the last separator, e.g. "dir/abc.amr" becomes
                // "abc.amr".
                currentVoiceViewData.setVoiceName(audioPath.substring(audioPath.lastIndexOf(File.separator) + 1, audioPath.length()));
                // Added at the front of the manager's list, then selected under the My Music page
                // index, so the new recording becomes the active voice.
                mActivity.getMainApplication().getVoiceDataManger().addFirst(currentVoiceViewData);
                mActivity.setSelectVoiceData(VoiceMyMusicFragment.INDEX, currentVoiceViewData);
                // The next recording goes to a new file, so it can't overwrite this one.
                voicePath = audioPath;
                recordLayout.setSavePath(BaseApplication.getBaseInstance().getFileManager().getRecodeVoiceDirPath(String.valueOf(mVideoViewData.getId())) + System.currentTimeMillis() + "_录音.amr");
            }

            @Override
            public void onPressedRecord(boolean state) {
                showRecordImage(state);
            }
        });

        mTvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the player's listener on every tap, so playback progress drives this
                // screen's pictures.
                mActivity.voicePlayer.setOnVoiceListener(new VoicePlayer.OnVoiceListener() {
                    @Override
                    public void onProgressVoice(long currentDuration) {
                        switchImageWithDuration(currentDuration);
                    }

                    @Override
                    public void onFinishedVoice(String voicePath) {

                    }
                });
                // Stops any playback first so starting again restarts from the beginning.
                mActivity.voicePlayer.stop();
                mActivity.voicePlayer.start(voicePath);
            }
        });

        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a recording has finished on this screen, or after it has
                // been deleted.
                if (currentVoiceViewData != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("是否删除该音频?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileUtils.deleteFile(currentVoiceViewData.getVoicePath());
                                    mActivity.getMainApplication().getVoiceDataManger().deleteDB(currentVoiceViewData);


                                    // Clears the selection only when the selected voice is on the
                                    // My Music page and its id matches this recording.
                                    if (mActivity.getSelectPager() == VoiceMyMusicFragment.INDEX && currentVoiceViewData.getId() == mActivity.getSelectID()) {
                                        mActivity.setSelectVoiceData(VoiceMyMusicFragment.INDEX, null);
                                    }
                                    currentVoiceViewData = null;
                                }
                            }).create().show();
                }

            }
        });
    }

    private void switchImageWithDuration(long currentDuration) {
        // Percentage of total length, e.g. 1500 of 3000 ms gives 50.
        int progress = (int) (currentDuration * 100 / videoDuration);
        mProgressBar.setProgress(progress);
        // Running end time of each picture. With three 1000 ms pictures, 1500 ms stops at position
        // 1 because 2000 > 1500. Exactly 1000 ms also lands on position 1, since the comparison is
        // strict.
        int tempDuration = 0;
        int position;
        // Find the picture whose time span contains the current duration
        for (position = 0; position < mVideoViewData.getPictureDataSize(); position++) {
            tempDuration = tempDuration + (int) mVideoViewData.getPictureDataByPosition(position).getTimeDuration();
            if (tempDuration > currentDuration) {
                break;
            }
        }
        Log.d("VoiceEdit", "Duration:" + currentDuration + ",videoDuration:" + videoDuration + ",progress:" + progress + ",position:" + position);

        // Skips redundant page changes and jumps without animation, because this is called on
        // every progress tick.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, false);
        }
    }


    /**
     * true means the record control is pressed: highlighted icon and yellow label; false restores
     * the normal icon and white label.
     */
    private void showRecordImage(boolean state) {
        if (state) {
            mIvRecord.setBackgroundResource(R.mipmap.record_);
            mTvRecord.setTextColor(getResources().getColor(R.color.color_new_yellow));
        } else {
            mIvRecord.setBackgroundResource(R.mipmap.record);
            mTvRecord.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Pager adapter showing one ImageView per picture of the video, loaded at the computed pager
     * size.
     */
    class VoiceEditPagerAdapter extends RecyclingPagerAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Reuses a recycled view when the pager supplies one.
            if (convertView == null)
                convertView = new ImageView(getContext());
            EditablePictureViewData editablePictureViewData = mVideoViewData.getPictureDataByPosition(position);
            ImageLoaderUtil.showImage(getContext(), editablePictureViewData.getFilePath(), (ImageView) convertView, imageWidth, imageHeight);
            return convertView;
        }

        @Override
        public int getCount() {
            // Zero pages while the video data has not been bound yet.
            return mVideoViewData != null ? mVideoViewData.getPictureDataSize() : 0;
        }
    }
}
