/*
 * Maps EditableVideoViewData objects to rows of editable_video and keeps each video's pictures in
 * step through EditablePictureDAO. Each public method opens the shared connection, handles the
 * video row and calls the picture DAO on that same connection, then closes it. insert writes a
 * video and its pictures. query and queryAll rebuild videos together with their ordered picture
 * lists. delete removes both.
 */
package com.obrelor.pungrow.entity.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrelor.pungrow.entity.EditableVideoViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频持久化操作类
 */

public class EditableVideoDAO {
    private static final String TABLE_NAME="editable_video";//表名称
    private static final String ID="id";
    private static final String TIME_DURATION="time_duration";
    private static final String PATH="path";
    private static final String VIDEO_DATE="video_date";
    private static final String AUDIO_PATH="audio_path";
    /**
     * The id is the primary key, so each video id maps to at most one row, and a replace on the
     * same id overwrites it.
     */
    public static final String CREATE_TABLE="create table if not exists " +//创建表前检测表是否已经存在
            TABLE_NAME+"( " +
            ID+" int primary key,"+
            TIME_DURATION+" int,"+
            PATH +" text, "+
            VIDEO_DATE+" text, "+
            AUDIO_PATH+")";
    private DataBaseManager mDataBaseManager;

    public EditableVideoDAO(DataBaseManager dataBaseManager){
        mDataBaseManager=dataBaseManager;
    }

    /**
     *插入视频数据
     * */
    public void insert(EditableVideoViewData editableVideoViewData){
        // Opens the connection here because the batch picture insert called below does not open
        // one itself.
        mDataBaseManager.openDB();
        ContentValues values=new ContentValues();
        values.put(ID,editableVideoViewData.getId());
        values.put(TIME_DURATION,editableVideoViewData.getVideoDuration());
        values.put(PATH,editableVideoViewData.getVideoPath());
        values.put(VIDEO_DATE,editableVideoViewData.getVideoDate());
        values.put(AUDIO_PATH,editableVideoViewData.getAudioPath());
        mDataBaseManager.insert(TABLE_NAME,values);//插入视频的属性
        // Must run before closeDB, because the batch insert writes on the connection opened above.
        mDataBaseManager.getEditablePictureDAO().insert(editableVideoViewData.getPictureViewDatas());//插入视频里的图片集合
        mDataBaseManager.closeDB();
    }

    /**
     * 查询某个视频信息
     * */
    public EditableVideoViewData query(int videoID){
        mDataBaseManager.openDB();
        // Only reads happen inside this transaction, and it is ended without being marked
        // successful.
        mDataBaseManager.beginTransaction();
        EditableVideoViewData editableVideoViewData = null;
        String sql="select * from "+TABLE_NAME+" where "+ID+" = ? order by "+ID+" asc";
        Cursor cursor= mDataBaseManager.query(sql,new String[]{String.valueOf(videoID)});
        // When no row matches, the method returns null instead of a video.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            editableVideoViewData=new EditableVideoViewData(videoID);
            int timeDuration = cursor.getInt(cursor.getColumnIndex(TIME_DURATION));
            String filePath = cursor.getString(cursor.getColumnIndex(PATH));
            long videoDate = cursor.getLong(cursor.getColumnIndex(VIDEO_DATE));
            String audioPath = cursor.getString(cursor.getColumnIndex(AUDIO_PATH));
            editableVideoViewData.setVideoPath(filePath);
            editableVideoViewData.setAudioPath(audioPath);
            editableVideoViewData.setVideoDuration(timeDuration);
            editableVideoViewData.setVideoDate(videoDate);
            // The picture query runs on the same open connection and returns the pictures in
            // order_number order.
            editableVideoViewData.setPictureViewDatas(mDataBaseManager.getEditablePictureDAO().queryList(videoID));
        }
        // The cursor is closed before the transaction ends and the connection closes.
        cursor.close();
        mDataBaseManager.endTransaction();
        mDataBaseManager.closeDB();
        return editableVideoViewData;
    }

    /**
     * 删除一个视频在数据中的数据
     * */
    public void delete(int videoID){
        mDataBaseManager.openDB();
        String whereClause = ID + "=?";
        String[] whereArgs={String.valueOf(videoID)};
        // The video row is deleted first, then every picture row with the same video_id, both on
        // one open connection.
        mDataBaseManager.delete(TABLE_NAME,whereClause,whereArgs);//删除视频属性信息
        mDataBaseManager.getEditablePictureDAO().deleteByVideoID(videoID);//删除视频里的图片集合
        mDataBaseManager.closeDB();
    }

    /**
     * Called from BaseApplication's background task at startup. It runs one extra picture query
     * per video and returns an empty list when the table is empty.
     */
    public List<EditableVideoViewData> queryAll() {
        mDataBaseManager.openDB();
        List<EditableVideoViewData> viewDataList=new ArrayList<>();
        EditableVideoViewData editableVideoViewData = null;
        Cursor cursor= mDataBaseManager.query("select * from "+TABLE_NAME,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                int videoID=cursor.getInt(cursor.getColumnIndex(ID));
                int timeDuration = cursor.getInt(cursor.getColumnIndex(TIME_DURATION));
                String filePath = cursor.getString(cursor.getColumnIndex(PATH));
                long videoDate = cursor.getLong(cursor.getColumnIndex(VIDEO_DATE));
                String audioPath = cursor.getString(cursor.getColumnIndex(AUDIO_PATH));
                // A new object per row, so each list entry is its own video with its own picture
                // list.
                editableVideoViewData=new EditableVideoViewData(videoID);
                editableVideoViewData.setVideoPath(filePath);
                editableVideoViewData.setAudioPath(audioPath);
                editableVideoViewData.setVideoDuration(timeDuration);
                editableVideoViewData.setVideoDate(videoDate);
                editableVideoViewData.setPictureViewDatas(mDataBaseManager.getEditablePictureDAO().queryList(videoID));
                viewDataList.add(editableVideoViewData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Closes the connection only after the nested picture queries have finished.
        mDataBaseManager.closeDB();
        return viewDataList;
    }
}
