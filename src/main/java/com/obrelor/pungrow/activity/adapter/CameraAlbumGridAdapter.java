/*
 * Feeds an AdapterView with album pictures held by the hosting CameraAlbumActivity, giving every
 * cell the same size from a fixed column count and a 2:3 height-to-width ratio. The constructor
 * computes imageWidth and imageHeight before any view exists, and each view holder created in
 * getView applies them to its container. getView reuses convertView through the holder stored in
 * its tag, then rebinds the picture and a border that is shown for the item whose id matches the
 * activity's current selection.
 */
package com.obrelor.pungrow.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.CameraAlbumActivity;
import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.utils.ImageLoaderUtil;
import com.obrelor.pungrow.utils.ScreenUtils;

import java.util.List;

public class CameraAlbumGridAdapter extends BaseAdapter{
    /**
     * 宽高比
     */
    private static final float RATIO = 2.0f / 3;
    /**
     * 默认列数
     */
    private static final int COL_NUMBER_DEFAULT = 4;

    /**
     * Hosting activity: it supplies resources, the inflater context and the selected picture
     * checked on every bind.
     */
    private CameraAlbumActivity mActivity;
    /**
     * Set only through setList; while it is null, getCount reports 0.
     */
    private List<AlbumPictureViewData> mDataList;

    /**
     * 图片宽度
     */
    private int imageWidth;
    /**
     * 图片高度
     */
    private int imageHeight;
    /**
     * 列数
     */
    private int columnNumber = COL_NUMBER_DEFAULT;

    public CameraAlbumGridAdapter(CameraAlbumActivity activity) {
        mActivity = activity;
        // Must run in the constructor, because holders read imageWidth and imageHeight when they
        // are created, which can be as early as the first getView.
        setColumnNumber(columnNumber);
    }

    public void setList(List<AlbumPictureViewData> dataList) {
        // Only replaces the reference; no data-set-changed notification is sent here.
        this.mDataList = dataList;
    }

    private void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;

        int margin = mActivity.getResources().getDimensionPixelOffset(R.dimen.camera_album_item_divider_size);

        // Splits the value from ScreenUtils.getScreenHeight() into columnNumber cells with
        // columnNumber + 1 dividers, one on each outer edge and one between each pair; e.g. 1920
        // px, a 10 px margin and 4 columns give (1920 - 50) / 4 = 467 px.
        imageWidth = (ScreenUtils.getScreenHeight() - (columnNumber + 1) * margin) / columnNumber;
        // 467 * 2/3 = 311.33, which the int cast truncates to 311.
        imageHeight = (int) (imageWidth * RATIO);
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public AlbumPictureViewData getItem(int position) {
        // Requires setList to have been called and position < getCount(), which getView relies on.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemAlbumPhotoViewHolder itemAlbumPhotoViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_camera_album_view, null);
            itemAlbumPhotoViewHolder = new ItemAlbumPhotoViewHolder(convertView);
            // The holder is kept in the tag so a recycled convertView skips the lookups and
            // resizing in the holder constructor.
            convertView.setTag(itemAlbumPhotoViewHolder);
        } else {
            itemAlbumPhotoViewHolder = (ItemAlbumPhotoViewHolder) convertView.getTag();
        }

        itemAlbumPhotoViewHolder.setViewData(getItem(position));

        return convertView;
    }

    class ItemAlbumPhotoViewHolder {
        private ImageView mAlbumImage;
        private View mBorderImage;
        private RelativeLayout mRelativeLayout;

        public ItemAlbumPhotoViewHolder(View view) {
            mRelativeLayout =(RelativeLayout) view.findViewById(R.id.rl_view);
            mAlbumImage =(ImageView) view.findViewById(R.id.iv_album_photo);
            mBorderImage = view.findViewById(R.id.iv_album_photo_border);

            ViewGroup.LayoutParams layoutParams = mRelativeLayout.getLayoutParams();
            // The layout is inflated without a parent, so the container may have no layout params;
            // in that case new ones are built at the computed size.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
            } else {
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
            }
            mRelativeLayout.setLayoutParams(layoutParams);
        }


        public void setViewData(AlbumPictureViewData albumPictureViewData) {
            // Every bind starts a load for this cell, so a recycled cell is pointed at the new
            // item's picture.
            ImageLoaderUtil.showImage(mActivity, albumPictureViewData.getOriginalUrl(), this.mAlbumImage, imageWidth, imageHeight, 0.5f);
            // The border has to be set on every bind, including to GONE, because a reused holder
            // may still show it from its previous item.
            mBorderImage.setVisibility(checkIsSelected(albumPictureViewData) ? View.VISIBLE : View.GONE);
        }
    }

    private boolean checkIsSelected(AlbumPictureViewData albumPictureViewData) {
        // Selection is matched by id; false when the activity has no selection or the item is
        // null, and every item whose id equals the selected one gets the border.
        return mActivity.getSelectedViewData() != null
                && albumPictureViewData != null
                && mActivity.getSelectedViewData().getId() == albumPictureViewData.getId();
    }
}
