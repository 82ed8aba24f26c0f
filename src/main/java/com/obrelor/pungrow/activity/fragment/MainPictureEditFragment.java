/*
 * The editing home page has four buttons, and each one moves PictureEditActivity to a different
 * editing page by passing that page's INDEX constant to setCurrentItem. onCreateView registers
 * this fragment as the click listener for all four, and onClick picks the page from the clicked
 * view's id.
 */
package com.obrelor.pungrow.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.base.BaseFragment;

/**
 * 编辑首页: 贴纸、时长、文字、涂鸦四个入口
 */
public class MainPictureEditFragment extends BaseFragment<PictureEditActivity> implements View.OnClickListener {

    public static MainPictureEditFragment newInstance() {
        return new MainPictureEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params on the XML root are not applied at inflation.
        mRootView = inflater.inflate(R.layout.fragment_main_picture_edit, null);
        mRootView.findViewById(R.id.tv_main_sticker).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_main_time).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_main_text).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_main_paint).setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        PictureEditActivity activity = ensureActivity();
        // Any other view id falls through without changing the page.
        switch (v.getId()) {
            case R.id.tv_main_sticker:
                activity.setCurrentItem(StickerFragmentPicture.INDEX);
                break;
            case R.id.tv_main_time:
                activity.setCurrentItem(TimeFragmentPicture.INDEX);
                break;
            case R.id.tv_main_text:
                activity.setCurrentItem(TextFragmentPicture.INDEX);
                break;
            case R.id.tv_main_paint:
                activity.setCurrentItem(PaintFragmentPicture.INDEX);
                break;
        }
    }
}
