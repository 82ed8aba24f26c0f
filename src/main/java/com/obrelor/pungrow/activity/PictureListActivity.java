/*
 * Shows the pictures of the video that the application's video data manager marks as current. A
 * large swipeable preview sits above a horizontal thumbnail strip, and the user can step through,
 * insert, remove and edit pictures, play them as a timed slideshow, and compose them into a video.
 * The selection lives in two fields kept in step: currentPosition, a list index, and selectID, a
 * picture id. Strip scrolling, the previous and next views and thumbnail clicks each rewrite both
 * fields and refresh both adapters, so the pager page and the thumbnail border follow. The
 * slideshow's Timer task only posts a message, and the Handler maps elapsed time onto a page on
 * the main thread.
 */
package com.obrelor.pungrow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.listener.CompleteListener;
import com.obrelor.pungrow.listener.OnDataChangedListener;
import com.obrelor.pungrow.utils.ActivitySwitcher;
import com.obrelor.pungrow.utils.ImageLoaderUtil;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.widget.CustomNavigatorBar;
import com.obrelor.pungrow.widget.RecyclingPagerAdapter;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Timer;
import java.util.TimerTask;

public class PictureListActivity extends BaseActivity implements CompleteListener, OnDataChangedListener {

    /**
     * Divisor for the thumbnail width in measureView, so that about this many thumbnails share the
     * screen width.
     */
    private static final int COUNT_ITEM_PICTURE_ON_SCREEN = 3;
    /**
     * Request code for the picture editor; onActivityResult redraws both views only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_PICTURE_EDIT = 1;

    private ViewPager mImageViewPager;
    private RecyclerView mHorizontalRecyclerView;
    private RelativeLayout mRlOperate;
    private View mPreView, mNextView;

    private ProgressDialog progressDialog = null;

    private int itemHeight;//列表项高度
    private int itemWidth;//列表项宽度
    private int pagerWidth;//图片预览宽度
    private int pagerHeight;//图片预览高度

    private LinearLayoutManager mLinearLayoutManager;

    private HorizontalPreviewListAdapter mHorizontalPreviewAdapter = null;
    private EditableVideoViewData mEditableVideoViewData;
    /**
     * Index of the selected picture; the previous and next handlers keep it between 0 and the
     * picture count minus one.
     */
    private int currentPosition = 0;
    /**
     * Id of the selected picture, compared against each thumbnail's id to decide which one shows
     * the border; it must be updated whenever currentPosition changes.
     */
    private long selectID = 0;

    private CustomNavigatorBar mCustomNavigatorBar;
    private ImageView mIvRemovePicture, mIvAddPicture;
    private View mIvPreview, mIvSpecialEffects, mIvSounds;
    private View mTranslateBackground;
    private ProgressBar mProgressBar;

    /**
     * Non-null only while a slideshow preview is running; stopPicturePreview and onDestroy cancel
     * it and set it back to null.
     */
    private Timer mTimer;
    /**
     * Wall-clock start of the slideshow, in milliseconds; each tick measures elapsed time from
     * here.
     */
    private long startTime;
    /**
     * Sum of all picture durations, computed once when the slideshow starts and compared against
     * elapsed milliseconds.
     */
    private long videoDuration;
    /**
     * Both the first delay and the repeat period of the slideshow timer, so the page and progress
     * bar update about ten times a second.
     */
    private static final long DEFAULT_DELAY = 100;
    private static final int MESSAGE_CALCULATE_DURATION = 1;
    /**
     * Created while the activity is being constructed, which happens on the main thread, so
     * handleMessage runs there and may touch views even though the timer fires on its own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CALCULATE_DURATION:
                    // Elapsed slideshow time; for example, a message handled 2500 ms after
                    // startTime passes 2500.
                    long durationTime = System.currentTimeMillis() - startTime;
                    switchImageWithDuration(durationTime);
                    break;
            }
        }
    };
    private ImagePagerAdapter mImagePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mCustomNavigatorBar = (CustomNavigatorBar) findViewById(R.id.custom_title);
        mImageViewPager = (ViewPager) findViewById(R.id.vp_image);
        mHorizontalRecyclerView = (RecyclerView) findViewById(R.id.hlv_picture);
        mRlOperate = (RelativeLayout) findViewById(R.id.rl_operate);
        mPreView = findViewById(R.id.rl_smooth_pre);
        mNextView = findViewById(R.id.rl_smooth_next);

        mIvRemovePicture = (ImageView) findViewById(R.id.iv_remove_picture);
        mIvAddPicture = (ImageView) findViewById(R.id.iv_add_picture);
        mIvPreview = findViewById(R.id.rl_preview);
        mIvSpecialEffects = findViewById(R.id.rl_special_effects);
        mIvSounds = findViewById(R.id.rl_sound);
        mTranslateBackground = findViewById(R.id.view_translate_bg);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_video);

        measureView();
    }

    /**
     * 测量整个界面
     */
    private void measureView() {
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.album_edit_btn_height);
        int marginInScreen = getResources().getDimensionPixelOffset(R.dimen.album_list_view_margin);
        // For example, a 1080 px screen with a 60 px margin gives (1080 - 60) / 3 = 340 px per
        // thumbnail.
        itemWidth = (ScreenUtils.getScreenWidth() - marginInScreen) / COUNT_ITEM_PICTURE_ON_SCREEN;
        // The operation panel is one thumbnail wide plus one popup icon wide.
        mRlOperate.getLayoutParams().width = itemWidth + getResources().getDimensionPixelOffset(R.dimen.album_list_popup_icon_size);

        pagerWidth = ScreenUtils.getScreenWidth();
        // Scales the screen width by the width-to-height ratio in integer math; a 1080 x 1920
        // screen gives 1080 * 1080 / 1920 = 607 px.
        pagerHeight = pagerWidth * ScreenUtils.getScreenWidth() / ScreenUtils.getScreenHeight();
        mImageViewPager.getLayoutParams().height = pagerHeight;
    }

    @Override
    protected void bindData() {
        mEditableVideoViewData = getMainApplication().getVideoDataManager().getCurrentVideoData();
        // Starts the selection on the first picture when there is one; otherwise selectID stays 0.
        if (null != mEditableVideoViewData && mEditableVideoViewData.getPictureDataSize() > 0) {
            selectID = mEditableVideoViewData.getPictureDataByPosition(0).getId();
        }
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.setLayoutManager(mLinearLayoutManager);
        mHorizontalPreviewAdapter = new HorizontalPreviewListAdapter();
        mHorizontalRecyclerView.setAdapter(mHorizontalPreviewAdapter);
        mHorizontalPreviewAdapter.notifyDataSetChanged();

        mImagePagerAdapter = new ImagePagerAdapter();
        mImageViewPager.setAdapter(mImagePagerAdapter);
        // Registered only after both adapters exist, so update callbacks find them set; onDestroy
        // removes this registration.
        getMainApplication().getVideoDataManager().registerDataChangedListener(this);
    }

    @Override
    protected void setListener() {

        mCustomNavigatorBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        mCustomNavigatorBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//合成视频
                // The dialog reference is kept so that success or fail, called back through this
                // activity as the CompleteListener, can dismiss it.
                progressDialog = ProgressDialog.show(PictureListActivity.this, "视频合成", "正在合成...");
                getMainApplication().getRecordManager().composeVideo(mEditableVideoViewData, getMainApplication().getFileManager(), PictureListActivity.this);
            }
        });

        mPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays on the first picture rather than going below index 0.
                if (currentPosition > 0) {
                    setSelection(--currentPosition);
                }
            }
        });

        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays on the last picture; the strip's blank trailing cells are never selected
                // this way.
                if (currentPosition < mEditableVideoViewData.getPictureDataSize() - 1) {
                    setSelection(++currentPosition);
                }
            }
        });

        mIvAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition < mEditableVideoViewData.getPictureDataSize()) {
                    // Opens the camera with the index just after the current picture.
                    ActivitySwitcher.switchCameraActivity(PictureListActivity.this, mEditableVideoViewData.getId(), currentPosition + 1);
                }
            }
        });

        mIvSpecialEffects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor for the selected picture by id; the result arrives in
                // onActivityResult under REQUEST_PICTURE_EDIT.
                ActivitySwitcher.switchPictureEditActivityForResult(PictureListActivity.this, mEditableVideoViewData.getId(), selectID, REQUEST_PICTURE_EDIT);
            }
        });

        mIvRemovePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal needs at least two pictures, so the video always keeps at least one.
                if (mEditableVideoViewData.getPictureDataSize() > 1 && currentPosition < mEditableVideoViewData.getPictureDataSize()) {
                    EditablePictureViewData editablePictureViewData = mEditableVideoViewData.getPictureDataByPosition(currentPosition);
                    // The database row and file are deleted before the picture leaves the list,
                    // while it can still be read by index.
                    getMainApplication().getVideoDataManager().deleteDbAndFile(editablePictureViewData);
                    mEditableVideoViewData.removePictureDataByPosition(currentPosition);
                    // Pulls the index back when the last picture was removed; for example, with
                    // three pictures and index 2, two remain and the index becomes min(2, 1) = 1.
                    currentPosition = Math.min(currentPosition, mEditableVideoViewData.getPictureDataSize() - 1);
                    if (currentPosition >= 0) {
                        selectID = mEditableVideoViewData.getPictureDataByPosition(currentPosition).getId();
                    } else {
                        selectID = -1;
                    }
                    // Both adapters must refresh: the strip drops the thumbnail and moves the
                    // border, and the pager rebuilds its pages.
                    mHorizontalPreviewAdapter.notifyDataSetChanged();
                    mImagePagerAdapter.notifyDataSetChanged();
                }
            }
        });

        mIvSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchVoiceOperateActivity(PictureListActivity.this, mEditableVideoViewData.getId());
            }
        });

        mIvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewPictureList();
            }
        });

        mTranslateBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPicturePreview();
            }
        });
        mHorizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The leftmost visible thumbnail defines the selection while scrolling, so
                // dragging the strip also changes the pager page and the border.
                int position = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (currentPosition != position) {
                    if (null == mEditableVideoViewData || mEditableVideoViewData.getPictureDataSize() <= 0) {
                        return;
                    }
                    currentPosition = position;
                    // Jumps without animation so the pager follows the strip in step while it
                    // scrolls.
                    mImageViewPager.setCurrentItem(currentPosition, false);
                    selectID = mEditableVideoViewData.getPictureDataByPosition(currentPosition).getId();
                    mHorizontalPreviewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置当前选中的pictureID
     *
     * @param position
     */
    private void setSelection(int position) {
        // Sets the index before the id and the adapter refresh, so the rebind draws the border on
        // the new picture.
        currentPosition = position;
        selectID = mEditableVideoViewData.getPictureDataByPosition(position).getId();
        mHorizontalPreviewAdapter.notifyDataSetChanged();
        mImageViewPager.setCurrentItem(position);
        // The scroll from here fires onScrolled, which resets currentPosition to the leftmost
        // visible item; moveToPosition therefore tries to bring the chosen item to the left edge.
        moveToPosition(position);
    }


    private void moveToPosition(int position) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // An item at or before the first visible one is off the left edge or at it, so a smooth
        // scroll to its position brings it in from the left.
        if (position <= firstItem) {
            mHorizontalRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // Visible children are indexed from the first visible item, so position - firstItem
            // finds the child; scrolling by its left offset puts it at the left edge.
            int left = mHorizontalRecyclerView.getChildAt(position - firstItem).getLeft();
            mHorizontalRecyclerView.smoothScrollBy(left, 0);
        } else {
            // An item past the last visible one is scrolled into view from the right.
            mHorizontalRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * 全屏展示图片
     */
    private void previewPictureList() {
        // The progress bar and the overlay show together; a tap on the overlay ends the preview
        // through stopPicturePreview.
        mProgressBar.setVisibility(View.VISIBLE);
        mTranslateBackground.setVisibility(View.VISIBLE);

        videoDuration = 0;
        // Totals every picture's duration; switchImageWithDuration compares this total with
        // elapsed milliseconds.
        for (int i = 0; i < mEditableVideoViewData.getPictureDataSize(); i++) {
            videoDuration += mEditableVideoViewData.getPictureDataByPosition(i).getTimeDuration();
        }
        startTime = System.currentTimeMillis();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so it only posts a message and leaves all view work
                // to the Handler.
                handler.sendEmptyMessage(MESSAGE_CALCULATE_DURATION);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(timerTask, DEFAULT_DELAY, DEFAULT_DELAY);
    }

    /**
     * 停止预览图片列表
     */
    private void stopPicturePreview() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTranslateBackground.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // The slideshow moves the pager but never changes currentPosition, so this restores the
        // page the user had selected.
        if (mImageViewPager.getCurrentItem() != currentPosition) {
            mImageViewPager.setCurrentItem(currentPosition, false);
        }
    }

    private void switchImageWithDuration(long currentDuration) {
        if (currentDuration <= videoDuration) {
            // Progress as a percentage; for example, 2500 ms into a 5000 ms total gives 100 * 2500
            // / 5000 = 50.
            int progress = (int) (100 * currentDuration / videoDuration);
            mProgressBar.setProgress(progress);
            int tempDuration = 0;
            int position = 0;
            // Finds the first picture whose cumulative end time is past the elapsed time; with
            // durations 2000 and 3000 and 2500 ms elapsed, the total reaches 2000 and then 5000,
            // stopping at position 1.
            for (; position < mEditableVideoViewData.getPictureDataSize(); position++) {
                tempDuration += mEditableVideoViewData.getPictureDataByPosition(position).getTimeDuration();
                // The comparison is strict, so at exactly 2000 ms in the example the second
                // picture is shown.
                if (tempDuration > currentDuration) {
                    break;
                }
            }
            // If no picture ends after the elapsed time, position equals the picture count, and
            // ViewPager limits it to its last page.
            if (mImageViewPager.getCurrentItem() != position) {
                mImageViewPager.setCurrentItem(position, false);
            }
        } else {
            // Past the total duration the preview ends; with a total of 0, the first tick, at
            // least 100 ms in, lands here.
            stopPicturePreview();
        }
    }

    @Override
    public void success(String filePath) {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Stamps the creation time and recomputes the duration before the video record is written
        // to the database.
        mEditableVideoViewData.setVideoDate(System.currentTimeMillis());
        mEditableVideoViewData.calculateVideoDuration();
        // 将视频信息保存到数据库
        getMainApplication().getVideoDataManager().InsertDB(mEditableVideoViewData);
        // After saving, the user is taken to the video list.
        ActivitySwitcher.switchToVideoListActivity(this);
    }

    @Override
    public void fail() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void update() {
        if (!this.isFinishing()) {
            if (null != mHorizontalPreviewAdapter && null != mImagePagerAdapter) {
                mHorizontalPreviewAdapter.notifyDataSetChanged();
                mImagePagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * 接口中的点击每一项的实现方法，参数自己定义
         *
         * @param position 点击项的位置
         * @param view     被加载点击事件的View
         */
        void onItemClick(int position, View view);
    }

    /**
     * Only indexes of real pictures are selected; the trailing blank cells have no click listener
     * anyway.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if (mEditableVideoViewData.getPictureDataSize() > position) {
                setSelection(position);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A running preview's timer stops with the screen.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Pairs with the registration in bindData so the manager stops calling back into this
        // activity.
        getMainApplication().getVideoDataManager().unRegisterDataChangedListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != mImagePagerAdapter) {
            mImagePagerAdapter.notifyDataSetChanged();
        }
        if (null != mHorizontalPreviewAdapter) {
            mHorizontalPreviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_PICTURE_EDIT == requestCode && resultCode == Activity.RESULT_OK) {
            // Edits change an existing picture, so both views reload their images.
            mHorizontalPreviewAdapter.notifyDataSetChanged();
            mImagePagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 底部列表适配器
     */
    class HorizontalPreviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Number of blank cells appended after the pictures; they carry no image, border or click
         * listener.
         */
        private static final int FOOT_SIZE = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_picture, parent, false);
            return new ViewHolder(view);
        }

        private EditablePictureViewData getItem(int position) {
            return mEditableVideoViewData.getPictureDataByPosition(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Positions past the last picture are the blank trailing cells.
            if (mEditableVideoViewData.getPictureDataSize() > position) {
                viewHolder.setContent(position, getItem(position));
            } else {
                viewHolder.setContent(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Uses the adapter position itself as the item id.
            return position;
        }

        @Override
        public int getItemCount() {
            // Even without video data the strip still shows the two blank cells.
            return mEditableVideoViewData == null ? FOOT_SIZE : mEditableVideoViewData.getPictureDataSize() + FOOT_SIZE;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout mRlImage;
            private ImageView imageView, borderImage;

            /**
             * All three views are forced to the size from measureView, so every cell is one
             * thumbnail wide whatever the layout file says.
             */
            public ViewHolder(View view) {
                super(view);
                mRlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
                imageView = (ImageView) view.findViewById(R.id.image);
                borderImage = (ImageView) view.findViewById(R.id.image_border);

                ViewGroup.LayoutParams layoutParams = mRlImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = itemHeight;
                    layoutParams.width = itemWidth;
                    mRlImage.setLayoutParams(layoutParams);
                }
                ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
                if (layoutParams2 != null) {
                    layoutParams2.height = itemHeight;
                    layoutParams2.width = itemWidth;
                    imageView.setLayoutParams(layoutParams2);
                }
                ViewGroup.LayoutParams layoutParams3 = borderImage.getLayoutParams();
                if (layoutParams3 != null) {
                    layoutParams3.height = itemHeight;
                    layoutParams3.width = itemWidth;
                    borderImage.setLayoutParams(layoutParams3);
                }
            }

            public void setContent(final int position, EditablePictureViewData editablePictureViewData) {
                imageView.setVisibility(View.VISIBLE);
                // Loads the thumbnail at cell size; the trailing 0f is passed unchanged to
                // ImageLoaderUtil.showImage.
                ImageLoaderUtil.showImage(PictureListActivity.this, editablePictureViewData.getFilePath(), imageView, itemWidth, itemHeight, 0f);
                // The border marks the selected picture by id, which is why a selection change
                // must rebind the strip.
                if (editablePictureViewData.getId() == selectID) {
                    borderImage.setVisibility(View.VISIBLE);
                } else {
                    borderImage.setVisibility(View.GONE);
                }
                // The listener captures this bind's position; the notifyDataSetChanged calls after
                // each change rebind cells, so the position stays current.
                mRlImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, v);
                        }
                    }
                });
            }

            /**
             * Clears what a recycled picture cell left behind, so a blank cell shows nothing and
             * ignores clicks.
             */
            public void setContent(final int position) {
                imageView.setVisibility(View.GONE);
                borderImage.setVisibility(View.GONE);
                mRlImage.setOnClickListener(null);
            }
        }
    }

    /**
     * 图片预览
     */
    class ImagePagerAdapter extends RecyclingPagerAdapter {

        /**
         * Number of pages still to be reported as changed during the current refresh.
         */
        private int mChildCount = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Pages are zoomable ImageViewTouch views sized to the pager; a recycled view
                // keeps its size and only gets a new image.
                convertView = new ImageViewTouch(PictureListActivity.this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(pagerWidth, pagerHeight);
                convertView.setLayoutParams(layoutParams);
            }
            EditablePictureViewData editablePictureViewData = mEditableVideoViewData.getPictureDataByPosition(position);
            ImageLoaderUtil.showImage(PictureListActivity.this, editablePictureViewData.getFilePath(), (ImageView) convertView, pagerWidth, pagerHeight);
            return convertView;
        }

        @Override
        public int getCount() {
            return mEditableVideoViewData != null ? mEditableVideoViewData.getPictureDataSize() : 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // Must be captured before the parent call, because that call is what makes ViewPager
            // ask getItemPosition about each page it holds.
            mChildCount = mImageViewPager.getChildCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {

            // ViewPager asks once per held page during a refresh; answering POSITION_NONE for the
            // counted pages makes it destroy and rebuild them, so removed or edited pictures show
            // up, and later calls defer to the parent adapter.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }
}
