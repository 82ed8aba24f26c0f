/*
 * Lists audio found on the device through MusicStoreLoader as page INDEX of the voice activity.
 * Tapping an item uses the base class's select-and-play handling. A long press opens a two-row
 * dialog, and the chosen row either plays the voice or deletes its file and list entry.
 */
package com.obrelor.pungrow.activity.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.adapter.VoiceStoreAdapter;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.listener.OnItemLongClickListener;
import com.obrelor.pungrow.utils.media.MusicStoreLoader;

import java.util.List;

public class VoiceLocalFragment extends VoiceBaseFragment {


    public static final int INDEX = 2;

    private final String[] ITEMS = {"播放", "删除"};

    /**
     * PLAY and DELETE are the row indexes of ITEMS, matching the `which` value showListDialog
     * passes to onItem.
     */
    private final int PLAY = 0;
    private final int DELETE = 1;

    private OnDialogItemListener onDialogItemListener = new OnDialogItemListener() {
        @Override
        public void onItem(VoiceViewData voiceViewData, int position) {
            switch (position) {
                case PLAY: {
                    mActivity.voicePlayer.stop();
                    mActivity.voicePlayer.start(voiceViewData.getVoicePath());
                    break;
                }
                case DELETE: {
                    // Deletes the file and triggers a media rescan, then removes the entry from
                    // the list and refreshes the adapter.
                    deleteFile(voiceViewData.getVoicePath());
                    mDataList.remove(voiceViewData);
                    voiceStoreAdapter.notifyDataSetChanged();

                    // If the deleted voice was the selection on this page, the selection is
                    // cleared so it no longer points at a missing file.
                    if (getPagerID() == mActivity.getSelectPager() && voiceViewData.getSelectID() == mActivity.getSelectID()) {
                        mActivity.setSelectVoiceData(getPagerID(), null);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void initData() {
        mTvDescribe.setText(R.string.search_local_music);
        voiceStoreAdapter = new VoiceStoreAdapter(INDEX, mActivity);
        LinearLayoutManager voiceListLayoutManager = new LinearLayoutManager(getActivity());
        voiceListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(voiceListLayoutManager);
        recyclerView.setAdapter(voiceStoreAdapter);

        // The list arrives through a callback; until then mDataList is null and taps are ignored
        // by the base class check.
        MusicStoreLoader.getLocalVoices(getContext().getContentResolver(), new MusicStoreLoader.VoiceResultCallback() {
            @Override
            public void onResultCallback(List<VoiceViewData> voiceViewDatas) {
                mDataList = voiceViewDatas;
                voiceStoreAdapter.setList(mDataList);
            }
        });


    }


    @Override
    protected void initListener() {
        super.initListener();
        voiceStoreAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position, View view) {
                showListDialog(ITEMS, position, onDialogItemListener);
                return false;
            }
        });
    }

    @Override
    protected int getPagerID() {
        // Ties this page's selection checks to the same INDEX used for its adapter.
        return INDEX;
    }

}
