/*
 * Shows the voice items from the application's voice data manager as a vertical list on pager 0,
 * and a long press offers to play or delete one. initData hands the manager's list to the adapter
 * and registers this fragment as its data-changed listener. onDestroy unregisters it, so the two
 * calls must stay paired. When the manager reports a change, update() redraws the adapter. A
 * delete removes the file first, then clears the activity's selection if needed, then removes the
 * database row.
 */
package com.obrelor.pungrow.activity.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.adapter.VoiceStoreAdapter;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.listener.OnDataChangedListener;
import com.obrelor.pungrow.listener.OnItemLongClickListener;

public class VoiceMyMusicFragment extends VoiceBaseFragment implements OnDataChangedListener {

    public static final int INDEX = 0;

    /**
     * The label order fixes the dialog index: PLAY (0) and DELETE (1) must match the positions of
     * the play and delete entries here.
     */
    private final String[] ITEMS = {"播放", "删除"};
    private final int PLAY = 0;
    private final int DELETE = 1;

    @Override
    protected void initData() {
        mTvDescribe.setText(R.string.my_music);
        voiceStoreAdapter = new VoiceStoreAdapter(INDEX, mActivity);
        LinearLayoutManager voiceListLayoutManager = new LinearLayoutManager(getActivity());
        voiceListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(voiceListLayoutManager);
        recyclerView.setAdapter(voiceStoreAdapter);
        mDataList = mActivity.getMainApplication().getVoiceDataManger().getList();
        mActivity.getMainApplication().getVoiceDataManger().registerDataChangedListener(this);
        voiceStoreAdapter.setList(mDataList);
    }

    @Override
    protected int getPagerID() {
        return INDEX;
    }

    @Override
    protected void initListener() {
        super.initListener();
        //长按
        voiceStoreAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position, View view) {
                showListDialog(ITEMS, position, onDialogItemListener);
                return false;
            }
        });
    }

    private OnDialogItemListener onDialogItemListener = new OnDialogItemListener() {
        @Override
        public void onItem(VoiceViewData voiceViewData, int which) {
            switch (which){
                case PLAY:
                    // The player is stopped before each start, the same order the online page
                    // uses.
                    mActivity.voicePlayer.stop();
                    mActivity.voicePlayer.start(voiceViewData.getVoicePath());
                    break;
                case DELETE:
                    deleteFile(voiceViewData.getVoicePath());//删除文件
                    // If the deleted item is the one the activity has selected on this pager, that
                    // selection is cleared to null before the item's row is removed.
                    if (getPagerID() == mActivity.getSelectPager() && voiceViewData.getSelectID() == mActivity.getSelectID()) {
                        mActivity.setSelectVoiceData(getPagerID(), null);
                    }
                    mActivity.getMainApplication().getVoiceDataManger().deleteDB(voiceViewData);//删除数据库。
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        mActivity.getMainApplication().getVoiceDataManger().unRegisterDataChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void update() {
        // update() can arrive before initData has made the adapter. It reloads nothing and only
        // redraws the list the adapter already holds.
        if(voiceStoreAdapter != null){
            voiceStoreAdapter.notifyDataSetChanged();
        }
    }
}
