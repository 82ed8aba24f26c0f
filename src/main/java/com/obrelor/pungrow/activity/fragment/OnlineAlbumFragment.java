/*
 * Shows the album pictures in a grid and reports the tapped one to the hosting camera-album
 * activity. The grid adapter starts from the list held by the application's album data manager.
 * Once the view exists, a background-source request is sent, and its callback replaces that list's
 * contents in place and redraws the grid. Clicks read from the same list, so the grid and the
 * selection stay aligned. updateData lets the host redraw the grid after the data changed
 * elsewhere.
 */
package com.obrelor.pungrow.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.CameraAlbumActivity;
import com.obrelor.pungrow.activity.adapter.CameraAlbumGridAdapter;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.http.HttpCallBack;

import java.util.List;

public class OnlineAlbumFragment extends BaseFragment<CameraAlbumActivity> {
    private GridView mGridView;
    private CameraAlbumGridAdapter mCameraAlbumGridAdapter;
    private List<AlbumPictureViewData> mAlbumPictureViewDataList;

    /**
     * Only onActivityCreated sends the request that uses this callback, and it does so after the
     * list and adapter are set.
     */
    private HttpCallBack<List<AlbumPictureViewData>> httpCallBack = new HttpCallBack<List<AlbumPictureViewData>>() {
        @Override
        public void onResult(List<AlbumPictureViewData> albumPictureViewDatas) {
            if (albumPictureViewDatas != null) {
                // Refills the existing list object instead of replacing the field, so the click
                // listener and the adapter's reference keep pointing at the current pictures.
                mAlbumPictureViewDataList.clear();
                mAlbumPictureViewDataList.addAll(albumPictureViewDatas);
                mCameraAlbumGridAdapter.setList(mAlbumPictureViewDataList);
                mCameraAlbumGridAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onException(Exception exception) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false uses the container only for layout parameters; the fragment manager
        // attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_album, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGridView = (GridView) mRootView.findViewById(R.id.gv_album);
        mAlbumPictureViewDataList = mActivity.getMainApplication().getAblumDataManager().getList();
        mCameraAlbumGridAdapter = new CameraAlbumGridAdapter(mActivity);
        mCameraAlbumGridAdapter.setList(mAlbumPictureViewDataList);
        // Sent only after the list and adapter exist, because the callback writes to both.
        BaseApplication.getBaseInstance().getHttpManager().getBackgroundsSource(httpCallBack);
        mGridView.setAdapter(mCameraAlbumGridAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap on a position the list no longer has. For example, position 7
                // arriving after a refill shrank the list from 10 to 4 items.
                if (mAlbumPictureViewDataList != null && mAlbumPictureViewDataList.size() > position)
                    mActivity.setSelectedViewData(mAlbumPictureViewDataList.get(position));
            }
        });
    }

    @Override
    public void updateData() {
        super.updateData();
        // The adapter is null until onActivityCreated, so an earlier call only runs the base
        // update.
        if (mCameraAlbumGridAdapter != null)
            mCameraAlbumGridAdapter.notifyDataSetChanged();
    }
}
