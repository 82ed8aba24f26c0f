/*
 * Maps EditablePictureViewData objects to rows of editable_picture, keyed by id and tied to a
 * video by video_id. Rows are read back in ascending order_number. The single-item insert and
 * delete open and close the database themselves. The batch insert, update, queryList and
 * deleteByVideoID use whatever connection is already open, so a caller such as EditableVideoDAO
 * must open it first.
 */
package com.obrelor.pungrow.entity.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrelor.pungrow.entity.EditablePictureViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片持久化数据访问类
 */


public class EditablePictureDAO {
    private static final String TABLE_NAME="editable_picture";//表名称
    private static final String ID="id";
    private static final String TIME_DURATION="time_duration";
    private static final String PATH="path";
    private static final String VIDEO_ID="video_id";
    private static final String ORDER_NUMBER="order_number";
    /**
     * "if not exists" makes this statement harmless to repeat, which DatabaseHelper.onUpgrade
     * relies on.
     */
    public static final String CREATE_TABLE="create table if not exists " +//创建表前检测表是否已经存在
            TABLE_NAME+"( " +
            ID+" long primary key,"+
            TIME_DURATION+" int,"+
            PATH +" text,"+
            VIDEO_ID+" int,"+
            ORDER_NUMBER+" int)";
    /**
     * The shared manager; its connection state decides whether the methods that do not open it can
     * run.
     */
    private DataBaseManager mDataBaseManager;

    public EditablePictureDAO(DataBaseManager dataBaseManager){
        mDataBaseManager=dataBaseManager;
    }

    /**
     *插入图片到数据库
     * */
    public void insert(EditablePictureViewData editablePictureViewData){
        // Opens its own connection and closes it afterwards, so it can be called on its own.
        mDataBaseManager.openDB();
        ContentValues values=new ContentValues();
        values.put(ID,editablePictureViewData.getId());
        values.put(TIME_DURATION,editablePictureViewData.getTimeDuration());
        values.put(PATH,editablePictureViewData.getFilePath());
        values.put(VIDEO_ID,editablePictureViewData.getVideoID());
        // Goes through replace, so a picture whose id is already stored overwrites that row.
        mDataBaseManager.insert(TABLE_NAME,values);
        mDataBaseManager.closeDB();
    }

    /**
     * 批量插入图片到数据库
     * */
    public void insert(List<EditablePictureViewData> viewDataList){
        // Writes on the caller's open connection without opening or closing it; an empty list
        // writes nothing, and each row is a separate replace.
        for(int i=0;i<viewDataList.size();i++){
            EditablePictureViewData editablePictureViewData = viewDataList.get(i);
            ContentValues values=new ContentValues();
            values.put(ID,editablePictureViewData.getId());
            values.put(TIME_DURATION,editablePictureViewData.getTimeDuration());
            values.put(PATH,editablePictureViewData.getFilePath());
            values.put(VIDEO_ID,editablePictureViewData.getVideoID());
            mDataBaseManager.insert(TABLE_NAME,values);
        }

    }

    /**
     * 根据ID更新图片
     * 返回被更新的行数
     */
    public int update(EditablePictureViewData editablePictureViewData){
        ContentValues values=new ContentValues();
        // The id is written with the same value the where clause matches, so the key does not
        // change.
        values.put(ID,editablePictureViewData.getId());
        values.put(TIME_DURATION,editablePictureViewData.getTimeDuration());
        values.put(PATH,editablePictureViewData.getFilePath());
        values.put(VIDEO_ID,editablePictureViewData.getVideoID());
        values.put(ORDER_NUMBER,editablePictureViewData.getOrderNumber());
        // Returns the number of rows updated, which is 0 when no row has this id.
        return mDataBaseManager.update(TABLE_NAME,values,editablePictureViewData.getId());
    }

    /**
     * 查找属于某一视频的图片列表
     * */
    public List<EditablePictureViewData> queryList(int videoID){
        List<EditablePictureViewData> viewDataList=new ArrayList<>();
        // The video id is bound as an argument, and pictures come back sorted by order_number,
        // lowest first.
        String sql="select * from "+TABLE_NAME+" where "+VIDEO_ID+" = ? order by "+ORDER_NUMBER+" asc";
        Cursor cursor= mDataBaseManager.query(sql,new String[]{String.valueOf(videoID)});
        // With no matching rows the loop is skipped and an empty list is returned, never null.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                long timeDuration = cursor.getLong(cursor.getColumnIndex(TIME_DURATION));
                String filePath = cursor.getString(cursor.getColumnIndex(PATH));
                int orderNumber = cursor.getInt(cursor.getColumnIndex(ORDER_NUMBER));
                // The video id comes from the argument, because every row read here matched it in
                // the where clause.
                EditablePictureViewData editablePictureViewData=new EditablePictureViewData(videoID,id,filePath);
                editablePictureViewData.setTimeDuration(timeDuration);
                editablePictureViewData.setOrderNumber(orderNumber);
                viewDataList.add(editablePictureViewData);
                cursor.moveToNext();
            }
        }
        // Closed on both paths, whether or not any rows were read.
        cursor.close();
        return viewDataList;
    }

    public int deleteByVideoID(int videoID){
        String whereClause = VIDEO_ID + "=?";
        String[] whereArgs={String.valueOf(videoID)};
        // Removes every picture of the video in one statement and returns how many rows were
        // deleted.
        return  mDataBaseManager.delete(TABLE_NAME,whereClause,whereArgs);
    }

    /**
     * 在数据库删除一张单独的图片
     * */
    public void delete(long pictureID){
        // Opens and closes its own connection, like the single-item insert.
        mDataBaseManager.openDB();
        String whereClause = ID + "=?";
        String[] whereArgs={String.valueOf(pictureID)};
        mDataBaseManager.delete(TABLE_NAME,whereClause,whereArgs);
        mDataBaseManager.closeDB();
    }
}
