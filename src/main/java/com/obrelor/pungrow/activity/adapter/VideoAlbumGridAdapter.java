/*
 * Presents the videos held by a VideoDataManager as a two-column RecyclerView grid, with one cell
 * per video showing its first picture, duration and date. Cell width and height are fixed in the
 * constructor from the screen width, one divider margin and a 0.8 height ratio, and each view
 * holder applies them to its container when created. Binding reads each item from the manager by
 * position and makes the cell open the video screen for that item's id through ActivitySwitcher.
 */
package com.obrelor.pungrow.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.manager.VideoDataManager;
import com.obrelor.pungrow.utils.ActivitySwitcher;
import com.obrelor.pungrow.utils.ImageLoaderUtil;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.utils.TimeUtils;

public class VideoAlbumGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 宽高比
     */
    private static final float ratio = 0.8f;
    /**
     * 默认列数
     */
    private static final int COL_NUMBER_DEFAULT = 2;

    /**
     * Hosting activity, used for inflation, image loading and navigation.
     */
    private BaseActivity mAct;
    /**
     * Source of both the items and the count; while it is null, getItemCount returns 0.
     */
    private VideoDataManager mVideoDataManager;

    /**
     * 图片宽度
     */
    private int imageWidth;
    /**
     * 图片高度
     */
    private int imageHeight;
    /**
     * RecyclerView列数
     */
    private int columnNumber = COL_NUMBER_DEFAULT;

    public VideoAlbumGridAdapter(BaseActivity act, VideoDataManager mVideoDataManager) {
        this.mAct = act;
        this.mVideoDataManager = mVideoDataManager;
        // Must run before any holder is created, since holders copy imageWidth and imageHeight in
        // their constructor.
        setColumnNumber(mAct, columnNumber);
    }

    public void setList(VideoDataManager mVideoDataManager) {
        // Only swaps the manager; no change notification is sent here.
        this.mVideoDataManager = mVideoDataManager;
    }

    private void setColumnNumber(Context context, int columnNumber) {
        this.columnNumber = columnNumber;

        int margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_video_item_divider_size);

        // A single margin is subtracted for the whole row; e.g. a 1080 px screen with a 20 px
        // margin gives (1080 - 20) / 2 = 530 px per cell.
        imageWidth = (ScreenUtils.getScreenWidth() - margin) / columnNumber;
        // 530 * 0.8 = 424 px high.
        imageHeight = (int)(imageWidth * ratio);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, which is why the holder handles a container with no layout
        // params.
        View convertView = LayoutInflater.from(mAct).inflate(R.layout.item_video_album, null);
        return new ItemVideoViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemVideoViewHolder itemVideoViewHolder = (ItemVideoViewHolder) holder;
        // Assumes position is below mVideoDataManager.getSize(), the value getItemCount reports.
        itemVideoViewHolder.setViewData(mVideoDataManager.get(position));
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public int getItemCount(){
        return (mVideoDataManager != null) ? mVideoDataManager.getSize() : 0;
    }

    class ItemVideoViewHolder extends RecyclerView.ViewHolder{
        private ImageView mAlbumImage;
        private RelativeLayout mRelativeLayout;
        private TextView durationText;
        private TextView dateText;

        public ItemVideoViewHolder(View view){
            super(view);
            mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_view);
            mAlbumImage = (ImageView) view.findViewById(R.id.iv_video_frame);
            durationText = (TextView) view.findViewById(R.id.tv_duration);
            dateText = (TextView) view.findViewById(R.id.tv_date);

            ViewGroup.LayoutParams layoutParams = mRelativeLayout.getLayoutParams();
            // With no params from inflation, new ones are built at the computed cell size.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
            } else {
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
            }
            mRelativeLayout.setLayoutParams(layoutParams);
        }

        public void setViewData(final EditableVideoViewData editableVideoViewData){
            // A thumbnail is loaded only when the video has at least one picture, and the first
            // one is used; otherwise a reused cell's load is cleared along with its picture.
            if(editableVideoViewData.getPictureDataSize() > 0) {
                ImageLoaderUtil.showImage(mAct, editableVideoViewData.getPictureDataByPosition(0).getFilePath(), this.mAlbumImage, imageWidth, imageHeight, 0.5f);
            } else {
                Glide.clear(this.mAlbumImage);
            }
            // Duration and date are both run through TimeUtils.getTime, each with its own format
            // constant.
            durationText.setText(TimeUtils.getTime(editableVideoViewData.getVideoDuration(), TimeUtils.MUNITES_FORMAT_DATE));
            dateText.setText(TimeUtils.getTime(editableVideoViewData.getVideoDate(), TimeUtils.MONTH_FORMAT_DATE));

            // A new listener is set on every bind, replacing the previous item's one, so a
            // recycled cell opens the video it now shows.
            mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySwitcher.switchToVideoActivity(mAct, editableVideoViewData.getId());
                }
            });
        }
    }

}
