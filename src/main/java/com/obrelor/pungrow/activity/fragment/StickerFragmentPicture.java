/*
 * Lets the user pick stickers from a remotely loaded list and bake them into the edited picture.
 * On setup it requests the sticker source, and the callback stores each item's URL and feeds the
 * adapter. Tapping an item loads that URL as a bitmap with Glide and adds it to the activity's
 * shared sticker view. Complete or saveChange starts a task that draws every placed sticker onto
 * the base bitmap through its own matrix combined with the image matrix. Cancel clears the
 * stickers and returns to the first page.
 */
package com.obrelor.pungrow.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.activity.adapter.StickerAdapter;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.http.HttpCallBack;
import com.obrelor.pungrow.listener.OnItemClickListener;
import com.obrelor.pungrow.view.edit.StickerItem;
import com.obrelor.pungrow.view.edit.StickerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StickerFragmentPicture extends BaseFragment<PictureEditActivity> implements View.OnClickListener {

    public static final int INDEX = 1;

    private StickerView mStickerView;
    private StickerAdapter mStickerAdapter;
    private View mainView;
    private RecyclerView stickerRecyclerView;
    /**
     * URLs in adapter order, so a click position indexes this list. It starts empty, so taps made
     * before the response find nothing.
     */
    private List<String> mStickerList = new ArrayList<>();
    private ImageView mCancelImage;
    private TextView mBottomText;
    private ImageView mCompleteImage;
    private SaveStickersTask mSaveTask;

    public static StickerFragmentPicture newInstance() {
        return new StickerFragmentPicture();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_sticker, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shares the activity's sticker view, so placed stickers live in the activity, not in this
        // fragment.
        mStickerView = mActivity.mStickerView;
        stickerRecyclerView = (RecyclerView)mainView.findViewById(R.id.stickers_list);
        mCancelImage = (ImageView) mainView.findViewById(R.id.iv_cancel);
        mBottomText = (TextView) mainView.findViewById(R.id.tv_edit);
        mCompleteImage = (ImageView) mainView.findViewById(R.id.iv_complete);

        LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(mActivity);
        stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecyclerView.setLayoutManager(stickerListLayoutManager);
        mStickerAdapter = new StickerAdapter(this);
        stickerRecyclerView.setAdapter(mStickerAdapter);

        mBottomText.setText(mActivity.getString(R.string.edit_sticker));

        // Sent after the adapter exists, because the callback hands the filled list to it.
        mActivity.getMainApplication().getHttpManager().getStikerSource(httpCallBack);

        setListener();
    }

    public void setListener() {
        mCancelImage.setOnClickListener(this);
        mCompleteImage.setOnClickListener(this);
        mStickerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Drops taps on positions the list does not have.
                if(mStickerList != null && mStickerList.size() > position) {
                    String path = mStickerList.get(position);
                    // Glide loads asynchronously. The sticker is added only when onResourceReady
                    // delivers the bitmap, so a failed load adds nothing.
                    Glide.with(mActivity)
                            .load(path)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    mStickerView.addBitImage(bitmap);
                                }
                            });
                }
            }
        });
    }

    /**
     * Only each item's original URL is kept. A null result (a failed load) leaves the list
     * unchanged and is told to the user; exceptions are ignored.
     */
    private HttpCallBack<List<AlbumPictureViewData>> httpCallBack = new HttpCallBack<List<AlbumPictureViewData>>() {
        @Override
        public void onResult(List<AlbumPictureViewData> albumPictureViewDatas) {
            if (albumPictureViewDatas != null) {
                // Replaces rather than appends, so a repeated response does not duplicate entries.
                mStickerList.clear();
                for(AlbumPictureViewData albumPictureViewData : albumPictureViewDatas){
                    mStickerList.add(albumPictureViewData.getOriginalUrl());
                }
                mStickerAdapter.setList(mStickerList);
            } else {
                Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onException(Exception exception) {
        }
    };

    @Override
    public void onShow() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Removes the placed stickers without changing the base bitmap.
                mStickerView.clear();
                mActivity.setCurrentItem(0);
                break;
            case R.id.iv_complete:
                applyStickers(false);
            default:
                break;
        }
    }

    public void applyStickers(boolean saveAndQuit){
        if(mSaveTask != null){
            // Keeps only the latest save request. cancel(true) interrupts an earlier task that is
            // still running.
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveStickersTask(mActivity,saveAndQuit);
        // Plain execute() uses AsyncTask's default serial executor, unlike the thread pool used
        // for the paint and text tasks. This task therefore queues behind other AsyncTasks started
        // that way.
        mSaveTask.execute(mActivity.mBaseBitmap);
    }

    @Override
    public void saveChange() {
        super.saveChange();
        applyStickers(true);
    }

    private class SaveStickersTask extends PictureEditActivity.BasePictureTask {

        public SaveStickersTask(PictureEditActivity context,boolean saveAndQuit) {
            super(context,saveAndQuit);
        }

        public void handleImage(android.graphics.Canvas canvas, android.graphics.Matrix rootMatrix) {
            // The LinkedHashMap iterates in insertion order, so earlier stickers are drawn first
            // and later ones land on top.
            LinkedHashMap<Integer, StickerItem> addItems = mStickerView.getBank();
            for (Integer id : addItems.keySet()) {
                StickerItem item = addItems.get(id);
                // postConcat changes the item's stored matrix in place, applying rootMatrix after
                // the item's own transform. Afterwards the item keeps the combined matrix.
                item.matrix.postConcat(rootMatrix);
                canvas.drawBitmap(item.bitmap, item.matrix, null);
            }
        }

        public void onPostResult(Bitmap result) {
            // Clears the stickers, whose matrices now include the image matrix, before swapping in
            // the result and showing the first page.
            mStickerView.clear();
            mContext.switchBaseBitmap(result);
            mActivity.setCurrentItem(0);
        }
    }
}
