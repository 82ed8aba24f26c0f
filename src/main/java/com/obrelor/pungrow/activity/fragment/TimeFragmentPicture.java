/*
 * Lets the user set how long one picture is shown, using a seek bar whose 0–100 progress maps
 * linearly onto 100–5000 ms. Once the activity exists, initData reads the stored duration from the
 * activity's EditablePictureViewData, shows it and positions the seek bar. setListener then makes
 * each seek bar move update mCurrentDuration and the label. The value is written back only by the
 * complete button or by saveChange. Cancel just returns the activity to item 0.
 */
package com.obrelor.pungrow.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.widget.bubbleseekber.BubbleSeekBar;

import java.text.DecimalFormat;

public class TimeFragmentPicture extends BaseFragment<PictureEditActivity> implements View.OnClickListener {

    public static final int INDEX = 2;

    private static final int MAX_TIME_MILLISECOND = 5000;
    private static final int MIN_TIME_MILLISECOND = 100;
    private static final int DEFAULT_TIME_MILLISECOND = 1000;
    private View mainView = null;
    private ImageView mCancelImage;
    private ImageView mCompleteImage;
    private BubbleSeekBar mTimeSeekBar;
    private TextView mTimeText;
    private TextView mBottomText;
    /**
     * Working copy of the duration in milliseconds; the picture data sees it only when complete is
     * tapped or saveChange runs.
     */
    private long mCurrentDuration = DEFAULT_TIME_MILLISECOND;
    private EditablePictureViewData editablePictureViewData;
    /**
     * One decimal place for the seconds label, so 1000 ms shows as "1.0s" and 2500 ms as "2.5s".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");


    public static TimeFragmentPicture newInstance() {
        return new TimeFragmentPicture();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        mainView = inflater.inflate(R.layout.fragment_time, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTimeText = (TextView) mainView.findViewById(R.id.tv_time);
        mTimeSeekBar = (BubbleSeekBar) mainView.findViewById(R.id.seekbar);
        mCancelImage = (ImageView) mainView.findViewById(R.id.iv_cancel);
        mBottomText = (TextView) mainView.findViewById(R.id.tv_edit);
        mCompleteImage = (ImageView) mainView.findViewById(R.id.iv_complete);

        // initData runs before setListener, so the initial setProgress happens while no progress
        // listener is attached yet.
        initData();
        setListener();
    }

    public void initData() {
        mBottomText.setText(mActivity.getString(R.string.edit_time));
        editablePictureViewData = mActivity.getEditablePictureViewData();
        mCurrentDuration = editablePictureViewData.getTimeDuration();
        mTimeText.setText(decimalFormat.format((double) mCurrentDuration / 1000) + "s");

        // The round trip truncates: 1000 ms gives progress (900*100)/4900 = 18, and moving to 18
        // would give back 982 ms, not 1000.
        mTimeSeekBar.setProgress(getProgressFromMilliSecond(mCurrentDuration));

    }

    public void setListener() {
        mCancelImage.setOnClickListener(this);
        mCompleteImage.setOnClickListener(this);
        mTimeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Progress 50 gives 4900*50/100+100 = 2550 ms, shown as "2.5s" or "2.6s" depending
                // on rounding.
                mCurrentDuration = getMilliSecondFromProgress(progress);
                mTimeText.setText(decimalFormat.format((double) mCurrentDuration / 1000) + "s");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });
    }

    @Override
    public void onShow() {

    }

    /**
     * Integer arithmetic that multiplies before dividing, so progress 0 is 100 ms, 1 is 149 ms and
     * 100 is 5000 ms.
     */
    private long getMilliSecondFromProgress(int progress) {
        return (MAX_TIME_MILLISECOND - MIN_TIME_MILLISECOND) * progress / 100 + MIN_TIME_MILLISECOND;
    }

    private int getProgressFromMilliSecond(long millisecond) {

        // Inverse of getMilliSecondFromProgress, truncated toward zero; 5000 ms maps to 100 and
        // 100 ms to 0.
        return (int) ((millisecond - MIN_TIME_MILLISECOND) * 100 / (MAX_TIME_MILLISECOND - MIN_TIME_MILLISECOND));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // Leaves the picture data untouched and returns to the first item.
                mActivity.setCurrentItem(0);
                break;
            case R.id.iv_complete:
                // Commits the edited duration before leaving, so the picture keeps the slider's
                // value.
                editablePictureViewData.setTimeDuration(mCurrentDuration);
                mActivity.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void saveChange() {
        super.saveChange();
        // Also commits the current value when the host asks pages to save, even if neither button
        // was tapped.
        editablePictureViewData.setTimeDuration(mCurrentDuration);
    }
}
