/*
 * Holds one video being edited: its id, file paths, duration, date and an ordered list of picture
 * items that make up its frames. The picture methods work directly on that list by position or id.
 * calculateVideoDuration sums the picture durations and caches the total in videoDuration.
 * EditableVideoDAO fills these objects from the database and writes them back.
 */
package com.obrelor.pungrow.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频属性类
 */

public class EditableVideoViewData extends BaseViewData{

    public static final String KEY_VIEW_DATA_ID = "view_data_id";
    public static final String KEY_PICTURE_POSITION="picture_position";
    private int id;//视频id
    /**
     * There is no setter for this field, so getFirstFramePath returns this initial value for every
     * instance.
     */
    private String firstFramePath= "/mnt/sdcard/Pictures/Screenshots/Screenshot_2017-06-26-23-58-58.png";//视频第一帧图片路径
    private String videoPath= "/mnt/sdcard/2017_06_27_01_33_04.mp4";//视频文件路径
    /**
     * Stays 0 until setVideoDuration or calculateVideoDuration assigns it.
     */
    private int videoDuration = 0;//视频持续时间
    private long videoDate = 0;//视频的更新日期
    private String audioPath="";//视频配置音频文件地址
    /**
     * List order is the picture order used by the position-based methods and by
     * calculateVideoDuration.
     */
    private List<EditablePictureViewData> pictureViewDatas = new ArrayList<>();//视频数据结构里的图片关系实体

    public EditableVideoViewData(int videoID) {
        this.id = videoID;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstFramePath(){
        return firstFramePath;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getVideoDate() {
        return videoDate;
    }

    public void setVideoDate(long videoDate) {
        this.videoDate = videoDate;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     *添加图片数据
     */
    public void putPictureData(EditablePictureViewData viewData){
        pictureViewDatas.add(viewData);
    }

    /**
     *添加图片数据
     */
    public void putPictureData(int index,EditablePictureViewData viewData){
        // The index may range from 0 to the current size; any other value throws
        // IndexOutOfBoundsException.
        pictureViewDatas.add(index, viewData);
    }



    /**
     *查询图片数据
     */
    public EditablePictureViewData getPictureDataByKey(long key){
        // Linear scan that returns the first picture with a matching id, or null if none matches.
        Iterator<EditablePictureViewData> iterator = pictureViewDatas.iterator();
        while (iterator.hasNext()){
            EditablePictureViewData data = iterator.next();
            if(data.getId()==key){
                return data;
            }
        }
        return null;
    }

    /**
     *查询图片数据
     */
    public EditablePictureViewData getPictureDataByPosition(int position){
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return pictureViewDatas.get(position);
    }

    public int getPictureDataSize(){
        return pictureViewDatas.size();
    }

    /**
     *删除图片数据
     */
    public void removePictureDataByPosition(int position){
        // The int argument selects remove(int index), not remove(Object); later pictures shift
        // down by one position.
        pictureViewDatas.remove(position);
    }

    public void clear(){
        pictureViewDatas.clear();
    }

    public List<EditablePictureViewData> getPictureViewDatas() {
        // Returns the live list, so a caller's changes alter this video's pictures.
        return pictureViewDatas;
    }

    /**
     *设置图片集合
     * */
    public void setPictureViewDatas(List<EditablePictureViewData> pictureViewDatas) {
        // A null argument is ignored and the current list is kept; a non-null list is stored by
        // reference.
        if (pictureViewDatas!=null) {
            this.pictureViewDatas = pictureViewDatas;
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Each picture's long duration is cast to int before it is added; for example, three pictures
     * at the default 1000 give 3000, which is stored and returned.
     */
    public int calculateVideoDuration(){
        int _videoDuration=0;
        for(int i=0;i<getPictureDataSize();i++){
            EditablePictureViewData data = getPictureDataByPosition(i);
            _videoDuration+= (int) data.getTimeDuration();
        }
        videoDuration=_videoDuration;
        return _videoDuration;
    }
}
