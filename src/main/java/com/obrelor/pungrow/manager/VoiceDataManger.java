/*
 * Holds an in-memory list of voice entries from BaseDataManager and mirrors inserts and deletes
 * into the voice DAO through background AsyncTasks. addFirst and initData change the list and call
 * notifyData, insertDB writes only to the database, and deleteDB updates both.
 */
package com.obrelor.pungrow.manager;

import android.os.AsyncTask;

import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.VoiceViewData;

import java.util.List;

public class VoiceDataManger extends BaseDataManager<VoiceViewData> {
    public VoiceDataManger() {
    }

    public synchronized void initData(List<VoiceViewData> dataList) {
        mDataList = dataList;
        notifyData();
    }

    public void addFirst(VoiceViewData voiceViewData) {
        // Index 0 shifts every existing item up by one.
        mDataList.add(0, voiceViewData);
        notifyData();
    }

    @Override
    public List<VoiceViewData> getList() {
        // Returns the live list rather than a copy, so changes made by callers reach this manager.
        return mDataList;
    }

    public void insertDB(VoiceViewData voiceViewData) {
        // Stamped on the calling thread before the task is queued, so the caller's object already
        // carries the time when insertDB returns.
        voiceViewData.setModifyTime(System.currentTimeMillis());
        new AsyncTask<VoiceViewData, Void, Object>() {
            @Override
            protected Object doInBackground(VoiceViewData[] params) {
                VoiceViewData viewData = params[0];
                if (viewData != null) {
                    BaseApplication.getBaseInstance().getDataBaseManager().getEditableVoiceDAO().insert(viewData);
                }
                return null;
            }
        }.execute(voiceViewData);
    }

    public void deleteDB(VoiceViewData voiceViewData) {
        removeByValue(voiceViewData);
        new AsyncTask<VoiceViewData, Void, Object>() {

            @Override
            protected Object doInBackground(VoiceViewData[] params) {
                BaseApplication.getBaseInstance().getDataBaseManager().getEditableVoiceDAO().deleteByID(params[0].getId());
                return null;
            }

        }.execute(voiceViewData);

    }
}
