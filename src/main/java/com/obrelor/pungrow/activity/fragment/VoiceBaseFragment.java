/*
 * Abstract base for the voice list pages inside VoiceOperateActivity. After the activity is
 * created it finds the description text and RecyclerView. It then calls the subclass's initData,
 * which must create voiceStoreAdapter, and after that initListener, which attaches the item click
 * handler to that adapter. A tap selects and plays a voice, or stops playback when that voice is
 * already the selection on this page. Subclasses also get a list dialog helper and file deletion
 * that asks the media scanner to rescan the path.
 */
package com.obrelor.pungrow.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.activity.adapter.VoiceStoreAdapter;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.listener.OnItemClickListener;
import com.obrelor.pungrow.utils.file.FileUtils;

import java.util.List;

public abstract class VoiceBaseFragment extends BaseFragment<VoiceOperateActivity> {

    protected TextView mTvDescribe;
    protected RecyclerView recyclerView;
    protected VoiceStoreAdapter voiceStoreAdapter;
    /**
     * May be null until the subclass fills it, so the click handler checks it before indexing.
     */
    protected List<VoiceViewData> mDataList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_music, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvDescribe = (TextView) mRootView.findViewById(R.id.tv_describe);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_music);
        // Order matters: initListener dereferences voiceStoreAdapter, which only initData creates.
        initData();
        initListener();
    }

    protected abstract void initData();

    /**
     * Page identifier compared with the activity's selected page, so a voice with the same select
     * id on another page does not count as selected.
     */
    protected abstract int getPagerID();

    protected void initListener() {
        voiceStoreAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (mDataList != null) {
                    VoiceViewData voiceViewData = mDataList.get(position);

                    // Clicking the voice that is already selected stops playback
                    if (getPagerID() == mActivity.getSelectPager() && voiceViewData.getSelectID() == mActivity.getSelectID()) {
                        mActivity.voicePlayer.stop();
                    } else {
                        // The selection is recorded first, then any current playback is stopped
                        // before the new path starts, so two voices never play at once.
                        mActivity.setSelectVoiceData(getPagerID(), voiceViewData);
                        mActivity.voicePlayer.stop();
                        mActivity.voicePlayer.start(voiceViewData.getVoicePath());
                    }

                }
            }

        });
    }

    /**
     * The dialog's selected row index is passed on as `which`. The data item is looked up by
     * `position` only when a row is tapped, so it reflects mDataList at that moment.
     */
    protected void showListDialog(String[] item, final int position, final OnDialogItemListener onDialogItemListener) {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(mActivity);
        ListAdapter adapter = new ArrayAdapter<>(mActivity, R.layout.item_dialog_list, item);
        listDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (onDialogItemListener != null) {
                    onDialogItemListener.onItem(mDataList.get(position), which);
                }
            }
        }).create().show();
    }

    protected void deleteFile(String filePath) {
        FileUtils.deleteFile(filePath);
        // Rescans the deleted path so the media store can update its entry; the scan completion
        // callback does nothing.
        updateGallery(filePath);
    }

    private void updateGallery(String filename) {
        MediaScannerConnection.scanFile(mActivity, new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    @Override
    public void updateData() {
        // updateData can run before initData has created the adapter, hence the null check.
        if (voiceStoreAdapter != null) {
            voiceStoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback for showListDialog: receives the data item the dialog was opened for and the index
     * of the row picked.
     */
    public interface OnDialogItemListener {
        void onItem(VoiceViewData voiceViewData, int position);
    }

}
