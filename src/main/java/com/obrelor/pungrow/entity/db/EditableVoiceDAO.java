/*
 * Stores voice clip records in the editable_voice SQLite table through a DataBaseManager and
 * rebuilds them as VoiceViewData objects. Each write maps the same six fields to columns, with the
 * clip's modify time stored in order_number, and queryList reads the rows back sorted on that
 * column. The single insert, queryList and deleteByID open the database before their work and
 * close it afterwards. The list insert and update leave the manager's open state as it is.
 */
package com.obrelor.pungrow.entity.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrelor.pungrow.entity.VoiceViewData;

import java.util.ArrayList;
import java.util.List;

public class EditableVoiceDAO {
    private static final String TABLE_NAME = "editable_voice";
    private static final String ID = "id";
    // 音频文件
    private static final String URL = "url";
    private static final String PATH = "path";
    private static final String NAME = "name";
    private static final String TIME_DURATION = "time_duration";
    private static final String ORDER_NUMBER = "order_number";

    /**
     * The id column is the primary key, so a second row with an id that is already stored breaks
     * the key's uniqueness, and update finds its row by that same id.
     */
    public static final String CREATE_TABLE = "create table if not exists " +
            TABLE_NAME + "( " +
            ID + " long primary key," +
            TIME_DURATION + " long," +
            NAME + " text," +
            PATH + " text," +
            URL + " text," +
            ORDER_NUMBER + " long)";
    private DataBaseManager mDataBaseManager;

    public EditableVoiceDAO(DataBaseManager dataBaseManager) {
        mDataBaseManager = dataBaseManager;
    }

    /**
     * 增加一条音频数据
     */
    public void insert(VoiceViewData data) {
        mDataBaseManager.openDB();
        ContentValues values = new ContentValues();
        values.put(ID, data.getId());
        values.put(TIME_DURATION, data.getVoiceDuration());
        values.put(NAME, data.getVoiceName());
        values.put(PATH, data.getVoicePath());
        values.put(URL, data.getVoiceUrl());
        values.put(ORDER_NUMBER, data.getModifyTime());
        mDataBaseManager.insert(TABLE_NAME, values);
        mDataBaseManager.closeDB();
    }

    /**
     * Each item gets its own insert call, and the database is neither opened nor closed here; an
     * empty list writes nothing.
     */
    public void insert(List<VoiceViewData> list) {
        for (int i = 0; i < list.size(); i++) {
            VoiceViewData voiceViewData = list.get(i);
            ContentValues values = new ContentValues();
            values.put(ID, voiceViewData.getId());
            values.put(TIME_DURATION, voiceViewData.getVoiceDuration());
            values.put(NAME, voiceViewData.getVoiceName());
            values.put(PATH, voiceViewData.getVoicePath());
            values.put(URL, voiceViewData.getVoiceUrl());
            values.put(ORDER_NUMBER, voiceViewData.getModifyTime());
            mDataBaseManager.insert(TABLE_NAME, values);
        }
    }

    /**
     * 更新音频数据
     */
    public int update(VoiceViewData data) {
        ContentValues values = new ContentValues();
        values.put(ID, data.getId());
        values.put(TIME_DURATION, data.getVoiceDuration());
        values.put(NAME, data.getVoiceName());
        values.put(PATH, data.getVoicePath());
        values.put(URL, data.getVoiceUrl());
        values.put(ORDER_NUMBER, data.getModifyTime());
        // The id is also written into the values, so the row's key stays the same, and the
        // manager's return value is passed straight back.
        return mDataBaseManager.update(TABLE_NAME, values, data.getId());
    }

    /**
     * 查询音频数据列表
     */
    public List<VoiceViewData> queryList() {
        mDataBaseManager.openDB();
        List<VoiceViewData> list = new ArrayList<>();
        // Descending order puts the largest order_number first: rows stored with modify times 200
        // and 100 come back as 200, then 100.
        String sql = "select * from " + TABLE_NAME + " order by " + ORDER_NUMBER + " desc";
        Cursor cursor = mDataBaseManager.query(sql, null);
        // An empty result skips the loop and returns an empty list, and the cursor and database
        // are still closed below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                long timeDuration = cursor.getLong(cursor.getColumnIndex(TIME_DURATION));
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String path = cursor.getString(cursor.getColumnIndex(PATH));
                String url = cursor.getString(cursor.getColumnIndex(URL));
                long orderNumber = cursor.getLong(cursor.getColumnIndex(ORDER_NUMBER));
                // The id goes in through the constructor and every other column through a setter;
                // order_number goes back into the modify time, which reverses the mapping used on
                // write.
                VoiceViewData voiceViewData = new VoiceViewData(id);
                voiceViewData.setVoiceUrl(url);
                voiceViewData.setVoiceName(name);
                voiceViewData.setVoicePath(path);
                voiceViewData.setVoiceDuration(timeDuration);
                voiceViewData.setModifyTime(orderNumber);
                list.add(voiceViewData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        mDataBaseManager.closeDB();
        return list;
    }

    /**
     * 删除一个音频数据
     */
    public int deleteByID(long ID) {
        try {
            mDataBaseManager.openDB();
            String whereClause = "id=?";
            String[] whereArgs = {String.valueOf(ID)};
            return mDataBaseManager.delete(TABLE_NAME, whereClause, whereArgs);
        } finally {
            mDataBaseManager.closeDB();
        }
    }

}
