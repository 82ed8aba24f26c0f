package com.obrelor.pungrow.entity;

import java.io.Serializable;

public class EditablePictureViewData extends BaseViewData implements Serializable {
    public static final String KEY_PICTURE_ID = "key_picture_id";
    private long id;//唯一标识
    private String mFilePath= null;//图片的路径
    /**
     * Default per-picture duration; EditableVideoViewData.calculateVideoDuration sums these.
     */
    private long mTimeDuration=1000;//持续时间
    private int mOrderNumber=0;//图片在一段视频中的排序编号
    private int mVideoID;//图片所属视频的id
    private static long sLastId;//上一个新建图片的id


    public EditablePictureViewData(int videoID,long id,String _filePath){
        mVideoID=videoID;
        mFilePath=_filePath;
        this.id=id;
    }

    public EditablePictureViewData(int videoID,String _filePath){
        mVideoID=videoID;
        mFilePath=_filePath;
        // The id is the current time in milliseconds, or one past the last id when pictures are
        // made in the same millisecond, so each keeps its own row (the insert replaces by primary
        // key).
        synchronized (EditablePictureViewData.class) {
            sLastId = Math.max(sLastId + 1, System.currentTimeMillis());
            this.id = sLastId;
        }
    }



    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public long getTimeDuration() {
        return mTimeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.mTimeDuration = timeDuration;
    }

    public int getVideoID() {
        return mVideoID;
    }

    public void setVideoID(int videoID) {
        mVideoID = videoID;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int mOrderNumber) {
        this.mOrderNumber = mOrderNumber;
    }
}
