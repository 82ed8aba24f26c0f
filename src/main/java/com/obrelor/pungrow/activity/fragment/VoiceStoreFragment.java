/*
 * Hosts three voice list pages in a ViewPager and keeps a row of three tab labels in step with it.
 * A tab click highlights its label and moves the pager, while a swipe reaches showTab through
 * onPageSelected. The tab constants also serve as page positions in mFragmentList, and this
 * fragment's child manager holds the pages. updateData passes the call on to every page.
 */
package com.obrelor.pungrow.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class VoiceStoreFragment extends BaseFragment<VoiceOperateActivity> implements View.OnClickListener {

    //音乐集合标签
    public final static int TAB_MY_MUSIC = 0;
    public final static int TAB_ONLINE_MUSIC = 1;
    public final static int TAB_LOCAL_MUSIC = 2;

    private TextView mTvMyMusic;
    private TextView mTvOnlineMusic;
    private TextView mTvLocalMusic;

    private ViewPager mViewPager;

    /**
     * This list is built afresh on each onCreateView and then patched by instantiateItem, so its
     * entries are the page objects the pager actually shows.
     */
    private List<BaseFragment> mFragmentList;

    private VoiceStorePagerAdapter mVoiceStorePagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData and initListener need the views found here, so they run only after these
        // lookups.
        View rootView = inflater.inflate(R.layout.fragment_voice_store,container,false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp_voice_store);
        mTvMyMusic = (TextView) rootView.findViewById(R.id.tv_my_music);
        mTvOnlineMusic = (TextView) rootView.findViewById(R.id.tv_online_music);
        mTvLocalMusic = (TextView) rootView.findViewById(R.id.tv_local_music);
        initData();
        initListener();
        return rootView;
    }

    private void initData() {
        mFragmentList = new ArrayList<>();
        // The add order must match the tab constants: position 0 is my music, 1 is online and 2 is
        // local.
        mFragmentList.add(new VoiceMyMusicFragment());
        mFragmentList.add(new VoiceOnlineFragment());
        mFragmentList.add(new VoiceLocalFragment());
        // The pages go to this fragment's child manager, so they live in this fragment's view and
        // come back with it when the view is made again.
        mVoiceStorePagerAdapter = new VoiceStorePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mVoiceStorePagerAdapter);
        // onPageSelected does not fire for the pager's first page, so tab 0 is highlighted
        // directly.
        showTab(TAB_MY_MUSIC);
    }

    private void initListener() {
        mTvMyMusic.setOnClickListener(this);
        mTvOnlineMusic.setOnClickListener(this);
        mTvLocalMusic.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This fires for swipes and for setCurrentItem changes alike, so the labels follow
                // the page however it moved.
                showTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 显示tab
     */
    private void showTab(int tabType){
        // The chosen label gets yellow text on the tab background, and the other two get white
        // text on the second background. Any other value leaves all colors as they were.
        switch (tabType){
            case TAB_MY_MUSIC:
                mTvMyMusic.setTextColor(getResources().getColor(R.color.color_new_yellow));
                mTvMyMusic.setBackgroundColor(getResources().getColor(R.color.color_tab_backgroud));
                mTvOnlineMusic.setTextColor(getResources().getColor(R.color.white));
                mTvOnlineMusic.setBackgroundColor(getResources().getColor(R.color.color_second_tab_background));
                mTvLocalMusic.setTextColor(getResources().getColor(R.color.white));
                mTvLocalMusic.setBackgroundColor(getResources().getColor(R.color.color_second_tab_background));
                break;
            case TAB_ONLINE_MUSIC:
                mTvOnlineMusic.setTextColor(getResources().getColor(R.color.color_new_yellow));
                mTvOnlineMusic.setBackgroundColor(getResources().getColor(R.color.color_tab_backgroud));
                mTvMyMusic.setTextColor(getResources().getColor(R.color.white));
                mTvMyMusic.setBackgroundColor(getResources().getColor(R.color.color_second_tab_background));
                mTvLocalMusic.setTextColor(getResources().getColor(R.color.white));
                mTvLocalMusic.setBackgroundColor(getResources().getColor(R.color.color_second_tab_background));
                break;
            case TAB_LOCAL_MUSIC:
                mTvLocalMusic.setTextColor(getResources().getColor(R.color.color_new_yellow));
                mTvLocalMusic.setBackgroundColor(getResources().getColor(R.color.color_tab_backgroud));
                mTvOnlineMusic.setTextColor(getResources().getColor(R.color.white));
                mTvOnlineMusic.setBackgroundColor(getResources().getColor(R.color.color_second_tab_background));
                mTvMyMusic.setTextColor(getResources().getColor(R.color.white));
                mTvMyMusic.setBackgroundColor(getResources().getColor(R.color.color_second_tab_background));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_my_music:
                showTab(TAB_MY_MUSIC);
                // When the page changes, setCurrentItem also triggers onPageSelected, which
                // repeats showTab with the same index; that only sets the same colors again.
                mViewPager.setCurrentItem(TAB_MY_MUSIC);
                break;
            case R.id.tv_online_music:
                showTab(TAB_ONLINE_MUSIC);
                mViewPager.setCurrentItem(TAB_ONLINE_MUSIC);
                break;
            case R.id.tv_local_music:
                showTab(TAB_LOCAL_MUSIC);
                mViewPager.setCurrentItem(TAB_LOCAL_MUSIC);
                break;

        }
    }

    /**
     * Pages this adapter creates stay in the child manager when scrolled away; only their views
     * are destroyed.
     */
    class VoiceStorePagerAdapter extends FragmentPagerAdapter {

        public VoiceStorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a position its manager does not already
            // hold.
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the manager still holds (view recreated, or restored state) is shown instead
            // of getItem's; keep it in the list so updateData reaches the page on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Example: after the view is rebuilt, initData puts a new VoiceOnlineFragment at 1,
            // but the manager returns the old one. Writing it back makes mFragmentList[1] that old
            // page.
            mFragmentList.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Guards against a count request made before initData has built the list.
            return mFragmentList != null ? mFragmentList.size() : 0;
        }
    }


    @Override
    public void updateData() {
        super.updateData();
        // Every entry gets the call, including pages the pager has not yet instantiated.
        for (BaseFragment baseFragment:mFragmentList){
            baseFragment.updateData();
        }

    }
}
