/*
 * Shows device images in a grid, newest first, and passes the tapped one to CameraAlbumActivity.
 * onActivityCreated wires the grid and its adapter, then starts LoadPhotoTask. That task queries
 * MediaStore off the main thread and collects the rows into a PhotoDirectory. Back on the main
 * thread it stores the resulting list in mAlbumPictureViewDataList and hands it to the adapter.
 * Until the task finishes the list is null and taps do nothing.
 */
package com.obrelor.pungrow.activity.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.CameraAlbumActivity;
import com.obrelor.pungrow.activity.adapter.CameraAlbumGridAdapter;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.manager.PhotoDirectory;

import java.util.List;

/**
 * 相册选择: 设备上的图片, 最新的在前
 */
public class LocalAlbumFragment extends BaseFragment<CameraAlbumActivity> {
    private GridView mGridView;
    private CameraAlbumGridAdapter mCameraAlbumGridAdapter;
    /**
     * The same list the adapter shows, kept here so that a grid position maps to its item.
     */
    private List<AlbumPictureViewData> mAlbumPictureViewDataList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_album, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGridView = (GridView) mRootView.findViewById(R.id.gv_album);
        mCameraAlbumGridAdapter = new CameraAlbumGridAdapter(mActivity);
        mGridView.setAdapter(mCameraAlbumGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against the null list before loading ends and against a position past its
                // end.
                if (mAlbumPictureViewDataList != null && mAlbumPictureViewDataList.size() > position)
                    mActivity.setSelectedViewData(mAlbumPictureViewDataList.get(position));
            }
        });
        // Runs once per onActivityCreated. The content resolver is taken from the activity now, so
        // the background work does not touch the fragment.
        new LoadPhotoTask(mActivity.getContentResolver()).execute();
    }

    @Override
    public void updateData() {
        super.updateData();
        // The adapter is null before onActivityCreated, so an earlier updateData call only runs
        // the base class work.
        if (mCameraAlbumGridAdapter != null)
            mCameraAlbumGridAdapter.notifyDataSetChanged();
    }

    class LoadPhotoTask extends AsyncTask<Void, Void, PhotoDirectory> {
        private ContentResolver mContentResolver;

        LoadPhotoTask(ContentResolver contentResolver) {
            mContentResolver = contentResolver;
        }

        @Override
        protected PhotoDirectory doInBackground(Void... params) {
            PhotoDirectory photoDirectory = new PhotoDirectory();
            // Column 0 is _ID and column 1 is DATA, matching the projection order read below.
            // DATE_ADDED desc puts the newest images first.
            Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            // A null cursor yields an empty PhotoDirectory rather than a failure.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 文件已不存在的图片由 addPhoto 丢掉
                    photoDirectory.addPhoto(cursor.getInt(0), cursor.getString(1));
                }
                cursor.close();
            }
            return photoDirectory;
        }

        @Override
        protected void onPostExecute(PhotoDirectory photoDirectory) {
            mAlbumPictureViewDataList = photoDirectory.getPhotos();
            mCameraAlbumGridAdapter.setList(mAlbumPictureViewDataList);
            mCameraAlbumGridAdapter.notifyDataSetChanged();
        }
    }
}
