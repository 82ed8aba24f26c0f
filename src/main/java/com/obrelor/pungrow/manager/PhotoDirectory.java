/*
 * Describes one folder of local pictures: its id, name, cover path, date added and its list of
 * AlbumPictureViewData. Two directories are equal only when both ids are non-empty and both id and
 * name match. setPhotos and addPhoto keep only pictures whose file exists on disk, and
 * getPhotoPaths lists their original paths.
 */
package com.obrelor.pungrow.manager;

import android.text.TextUtils;

import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.utils.file.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoDirectory {
    private String id;
    private String coverPath;
    private String name;
    private long dateAdded;
    private List<AlbumPictureViewData> photos = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PhotoDirectory) {
            PhotoDirectory p = (PhotoDirectory) obj;
            // If either id is empty, only the same instance counts as equal.
            boolean idProvided = !TextUtils.isEmpty(id);
            boolean pIdProvided = !TextUtils.isEmpty(p.id);
            //两个对象的id不为空，且相等的情况
            if (idProvided && pIdProvided) {
                return TextUtils.equals(id, p.id) && TextUtils.equals(name, p.name);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal directories share id and name, so they hash alike. Example: id "a" and name "b"
        // give 97*31+98 = 3105. With no id only the name hash is used, and with neither the hash
        // is 0.
        int code = 0;
        boolean idProvided = !TextUtils.isEmpty(id);
        if (idProvided) {
            code = id.hashCode();
            boolean nameP = !TextUtils.isEmpty(name);
            if (nameP) {
                code = code * 31 + name.hashCode();
            }
        } else {
            boolean namep = !TextUtils.isEmpty(name);
            if (namep) {
                code = name.hashCode();
            }
        }
        return code;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<AlbumPictureViewData> getPhotos() {
        return photos;
    }

    /**
     * 判断文件是否存在, 不存在则删除
     */
    public void setPhotos(List<AlbumPictureViewData> photos) {
        // Filters the given list in place and then keeps it, so the caller's list changes too;
        // null leaves the current list.
        if (photos != null) {
            int num = photos.size();
            // i counts the original elements and j points at the next one to check; j advances
            // only when a picture is kept. Example: [ok, missing, ok] removes index 1 on the
            // second step and ends with j = 2.
            for (int i = 0, j = 0; i < num; i++) {
                AlbumPictureViewData p = photos.get(j);
                if (p != null) {
                    boolean fileIsExists = FileUtils.isFileExist(p.getOriginalUrl());
                    if (!fileIsExists) {
                        photos.remove(j);
                    } else {
                        j++;
                    }
                } else {
                    photos.remove(j);
                }
            }
            this.photos = photos;
        }
    }


    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (AlbumPictureViewData photo : photos) {
            paths.add(photo.getOriginalUrl());
        }
        return paths;
    }


    public void addPhoto(int id, String path) {
        // Without an existing file the call does nothing.
        boolean fileIsExists = FileUtils.isFileExist(path);
        if (fileIsExists) {
            AlbumPictureViewData albumPictureViewData = new AlbumPictureViewData(id, AlbumPictureViewData.TYPE_LOCAL_PICTURE, path);
            this.photos.add(albumPictureViewData);
        }
    }

}
