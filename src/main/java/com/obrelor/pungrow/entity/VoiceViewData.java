/*
 * Holds one audio item for the music and recording screens. The id is fixed in the constructor,
 * and every other field is set afterwards through setters. MusicStoreLoader fills the id, name,
 * path, duration and size from MediaStore rows. Selection logic compares items by getSelectID,
 * which returns the same id as getId.
 */
package com.obrelor.pungrow.entity;

/**
 * 音频数据: 我的音乐、在线音乐、本地音乐和录音共用
 */
public class VoiceViewData extends BaseViewData {
    private long id;
    /**
     * In milliseconds when filled by MusicStoreLoader, since MediaStore reports audio duration in
     * milliseconds.
     */
    private long voiceDuration;//时长
    private String voiceName;
    private String voicePath;//本地文件路径
    private String voiceUrl;//在线地址
    private long modifyTime;
    private int type;//0 在线, 1 录音
    private long voiceSize;
    private int orderNumber;

    public VoiceViewData(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * 各音频界面比较选中项时使用的id
     */
    public long getSelectID() {
        return id;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
