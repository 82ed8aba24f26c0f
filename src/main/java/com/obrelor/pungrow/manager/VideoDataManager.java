/*
 * Keeps an in-memory list of EditableVideoViewData inherited from BaseDataManager, plus one
 * "current" entry, and mirrors inserts and deletes into the database through DAOs reached via
 * BaseApplication. Lookups by id go through indexOfID. List edits happen on the calling thread,
 * and every database write runs in its own AsyncTask, so the list changes before the database
 * does.
 */
package com.obrelor.pungrow.manager;

import android.os.AsyncTask;

import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.utils.file.FileUtils;

import java.util.List;

public class VideoDataManager extends BaseDataManager<EditableVideoViewData> {
    /**
     * Set by getByKeyWithoutNull or either setCurrentVideoData overload; null until one of them
     * assigns it.
     */
    private EditableVideoViewData currentVideoData;

    /**
     * Never returns null: on a miss it builds a fresh entry for the key that is not added to the
     * list, so indexOfID(key) still gives -1. Either way the result becomes the current entry.
     */
    public EditableVideoViewData getByKeyWithoutNull(int key) {
        int position = indexOfID(key);
        if (position == -1) {
            currentVideoData = new EditableVideoViewData(key);
        } else {
            currentVideoData = get(position);
        }
        return currentVideoData;
    }

    public synchronized void initData(List<EditableVideoViewData> dataList) {
        mDataList = dataList;
        notifyData();
    }

    public void InsertDB(EditableVideoViewData editableVideoViewData) {
        // contains compares with equals, so an equal item already in the list is not added twice,
        // yet the database insert is still queued on every call.
        if (!mDataList.contains(editableVideoViewData)) {
            mDataList.add(editableVideoViewData);
        }
        new AsyncTask<EditableVideoViewData, Void, Object>() {
            @Override
            protected Object doInBackground(EditableVideoViewData[] params) {
                EditableVideoViewData editableVideoViewData = params[0];
                if (editableVideoViewData != null) {
                    BaseApplication.getBaseInstance().getDataBaseManager().
                            getEditableVideoDAO().insert(editableVideoViewData);
                }
                return null;
            }
        }.execute(editableVideoViewData);
    }

    public void deleteDB(EditableVideoViewData editableVideoViewData) {
        // The item leaves memory first; its row is deleted by id later in the background.
        removeByValue(editableVideoViewData);
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                BaseApplication.getBaseInstance().getDataBaseManager().
                        getEditableVideoDAO().delete(editableVideoViewData.getId());
                return null;
            }
        }.execute();
    }

    /**
     * Acts on picture data: in the background it deletes the file at getFilePath, then the picture
     * row by id, leaving the video list untouched.
     */
    public void deleteDbAndFile(final EditablePictureViewData editablePictureViewData) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                FileUtils.deleteFile(editablePictureViewData.getFilePath());
                BaseApplication.getBaseInstance().getDataBaseManager().
                        getEditablePictureDAO().delete(editablePictureViewData.getId());
                return null;
            }
        }.execute();
    }

    public EditableVideoViewData getCurrentVideoData() {
        return currentVideoData;
    }

    public void setCurrentVideoData(EditableVideoViewData currentVideoData) {
        this.currentVideoData = currentVideoData;
    }

    public void setCurrentVideoData(int key) {
        int position = indexOfID(key);
        // On a miss the current entry stays as it was, unlike getByKeyWithoutNull, which replaces
        // it.
        if (position == -1) {
        } else {
            currentVideoData = get(position);
        }
    }

    /**
     * Linear scan for the first index whose getId equals key, else -1; for ids [5, 9, 9] and key 9
     * it stops at 1.
     */
    public int indexOfID(int key) {
        int position = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            EditableVideoViewData videoViewData = get(i);
            if (videoViewData.getId() == key) {
                position = i;
                break;
            }
        }
        return position;
    }
}
