/*
 * Picks the audio for the current video from two pages, a music store page and a voice edit page.
 * The pages sit in a ViewPager under two tab headers that track the visible page.
 * setSelectVoiceData records the chosen voice and the page it came from, then asks every page to
 * refresh through updateData. Confirming on the title bar's right text writes the voice's path
 * into the video as its audio path and inserts the voice into the voice database before closing;
 * closing without a choice changes nothing. A VoicePlayer is created with the views and stopped
 * when the activity is destroyed.
 */
package com.obrelor.pungrow.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.fragment.VoiceEditFragment;
import com.obrelor.pungrow.activity.fragment.VoiceStoreFragment;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.utils.media.VoicePlayer;
import com.obrelor.pungrow.widget.CustomNavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class VoiceOperateActivity extends BaseActivity{
    private CustomNavigatorBar mCustomNavigatorBar;
    private RelativeLayout mRlMusicStore;
    private ImageView mIvMusic;
    private TextView mTvMusic;

    private RelativeLayout mRlRecord;
    private ImageView mIvRecord;
    private TextView mTvRecord;

    /**
     * The tab constants double as page indices and match the order of mFragmentList: the store
     * page is at 0 and the edit page at 1.
     */
    private static final int TAB_MUSIC = 0;
    private static final int TAB_RECORD = 1;

    private ViewPager mViewPager;

    private VoicePagerAdapter mVoicePagerAdapter;
    private List<BaseFragment> mFragmentList;

    /**
     * Public so other classes can reach the one player this screen owns; it is stopped in
     * onDestroy.
     */
    public VoicePlayer voicePlayer;

    private EditableVideoViewData mVideoViewData;

    /**
     * Null until setSelectVoiceData is called; while null, confirming just closes and getSelectID
     * returns -1.
     */
    private VoiceViewData selectVoiceData;
    private int selectPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_operate);
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mCustomNavigatorBar = (CustomNavigatorBar) findViewById(R.id.custom_title);
        mRlMusicStore = (RelativeLayout) findViewById(R.id.rl_music);
        mRlRecord = (RelativeLayout) findViewById(R.id.rl_record);
        mIvMusic = (ImageView) findViewById(R.id.iv_music);
        mTvMusic = (TextView) findViewById(R.id.tv_music);
        mIvRecord = (ImageView) findViewById(R.id.iv_record);
        mTvRecord = (TextView) findViewById(R.id.tv_record);
        mViewPager = (ViewPager)findViewById(R.id.vp_voice);

        // The list must be filled here, before bindData builds the adapter, because getItem and
        // getCount read it.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new VoiceStoreFragment());
        mFragmentList.add(new VoiceEditFragment());

        voicePlayer = new VoicePlayer();
    }


    @Override
    protected void bindData() {
        mVideoViewData = getMainApplication().getVideoDataManager().getCurrentVideoData();
        mVoicePagerAdapter = new VoicePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mVoicePagerAdapter);
        // The page-change listener is only added later in setListener, so the first tab highlight
        // is applied directly.
        mViewPager.setCurrentItem(TAB_MUSIC);
        showTab(TAB_MUSIC);
    }

    @Override
    protected void setListener() {

        mCustomNavigatorBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        mCustomNavigatorBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectVoiceData != null){
                    // The chosen voice becomes the video's audio and is saved through the voice
                    // data manager; the video data itself is not written to a database here.
                    mVideoViewData.setAudioPath(selectVoiceData.getVoicePath());

                    getMainApplication().getVoiceDataManger().insertDB(selectVoiceData);
                }
                back();
            }
        });
        mRlMusicStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Jumps without animation; showTab is called directly because
                        // onPageSelected does not fire when this page is already current.
                        mViewPager.setCurrentItem(TAB_MUSIC,false);
                        showTab(TAB_MUSIC);
            }
        });
        mRlRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        mViewPager.setCurrentItem(TAB_RECORD,false);
                        showTab(TAB_RECORD);
            }
        });
        // A swipe to the other page moves the tab highlight too.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
    }

    /**
     * Any value other than TAB_MUSIC takes the record branch. So position 1 from onPageSelected
     * highlights the record tab: its icon switches and its label turns yellow, while the music
     * label turns white.
     */
    private void showTab(int type){
        if (type == TAB_MUSIC){
            mIvMusic.setBackgroundResource(R.mipmap.music_);
            mTvMusic.setTextColor(getResources().getColor(R.color.color_new_yellow));
            mIvRecord.setBackgroundResource(R.mipmap.icon_record);
            mTvRecord.setTextColor(getResources().getColor(R.color.white));
        }else{
            mIvMusic.setBackgroundResource(R.mipmap.music);
            mTvMusic.setTextColor(getResources().getColor(R.color.white));
            mIvRecord.setBackgroundResource(R.mipmap.icon_record_);
            mTvRecord.setTextColor(getResources().getColor(R.color.color_new_yellow));
        }
    }

    /**
     * Serves the fragment instances built in initView rather than creating new ones; after a
     * recreate the manager's restored pages take their place in the list.
     */
    class VoicePagerAdapter extends FragmentPagerAdapter{

        public VoicePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreate the manager's restored page is shown, not getItem's; keep it in the
            // list so setSelectVoiceData updates the page on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns 0 if the list does not exist yet, so the pager shows no pages.
            return mFragmentList != null ? mFragmentList.size() : 0;
        }
    }

    public EditableVideoViewData getVideoViewData() {
        return mVideoViewData;
    }

    public void setSelectVoiceData(int pager, VoiceViewData data) {
        this.selectPager = pager;
        this.selectVoiceData = data;

        // Every page is refreshed, not only the visible one, so both show the new selection. After
        // a recreate the list holds the restored pages, because instantiateItem keeps it in step.
        for (BaseFragment fragment:mFragmentList){
            fragment.updateData();
        }
    }

    public long getSelectID(){
        // Returns -1 when nothing has been chosen yet.
        return (selectVoiceData != null) ? selectVoiceData.getSelectID() : -1;
    }

    public VoiceViewData getSelectVoiceData() {
        return selectVoiceData;
    }

    public int getSelectPager() {
        return selectPager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        voicePlayer.stop();
    }
}
