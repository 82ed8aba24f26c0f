/*
 * Reads every audio row from external MediaStore on an AsyncTask and passes the list to a callback
 * on the main thread. Each row becomes a VoiceViewData holding the id, the title as its name, the
 * file path, the duration and the size. A null cursor gives an empty list, so the callback is
 * called in either case.
 */
package com.obrelor.pungrow.utils.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obrelor.pungrow.entity.VoiceViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台读取设备上的音频, 结果回到主线程
 */
public class MusicStoreLoader {

    public interface VoiceResultCallback {
        void onResultCallback(List<VoiceViewData> voiceViewDatas);
    }

    /**
     * The column order here fixes the cursor indexes 0 to 4 used below.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};

    public static void getLocalVoices(final ContentResolver contentResolver, final VoiceResultCallback callback) {
        new AsyncTask<Void, Void, List<VoiceViewData>>() {
            @Override
            protected List<VoiceViewData> doInBackground(Void... params) {
                List<VoiceViewData> list = new ArrayList<>();
                // There is no selection and no sort order, so rows come in the provider's default
                // order.
                Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, null);
                if (cursor == null) {
                    return list;
                }
                while (cursor.moveToNext()) {
                    VoiceViewData voiceViewData = new VoiceViewData(cursor.getLong(0));
                    voiceViewData.setVoiceName(cursor.getString(1));
                    voiceViewData.setVoicePath(cursor.getString(2));
                    voiceViewData.setVoiceDuration(cursor.getLong(3));
                    voiceViewData.setVoiceSize(cursor.getLong(4));
                    list.add(voiceViewData);
                }
                cursor.close();
                return list;
            }

            @Override
            protected void onPostExecute(List<VoiceViewData> voiceViewDatas) {
                // Runs on the main thread. The callback must not be null, since it is called
                // without a check.
                callback.onResultCallback(voiceViewDatas);
            }
        }.execute();
    }
}
