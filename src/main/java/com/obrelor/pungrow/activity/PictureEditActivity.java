/*
 * Hosts an editor for one picture of the current video: a zoomable base image with sticker,
 * text-sticker and paint overlay views, driven by a bottom pager of five tool fragments. bindData
 * looks up the picture record by the id passed in the intent, loads its file with Glide, and keeps
 * a private copy of the bitmap as mBaseBitmap. Tool fragments either hand a new bitmap to
 * switchBaseBitmap, which marks the picture changed, or run BasePictureTask subclasses that draw
 * onto a copy through the inverse of the view's display matrix. The confirm button saves the base
 * bitmap through SaveBitmapTask on the first page, or calls the current fragment's saveChange on
 * any other page.
 */
package com.obrelor.pungrow.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.fragment.MainPictureEditFragment;
import com.obrelor.pungrow.activity.fragment.PaintFragmentPicture;
import com.obrelor.pungrow.activity.fragment.StickerFragmentPicture;
import com.obrelor.pungrow.activity.fragment.TextFragmentPicture;
import com.obrelor.pungrow.activity.fragment.TimeFragmentPicture;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.utils.BitmapUtil;
import com.obrelor.pungrow.utils.CustomMatrix;
import com.obrelor.pungrow.utils.file.FileUtils;
import com.obrelor.pungrow.view.edit.CustomPaintView;
import com.obrelor.pungrow.view.edit.StickerView;
import com.obrelor.pungrow.view.edit.TextStickerView;
import com.obrelor.pungrow.widget.CustomNavigatorBar;
import com.obrelor.pungrow.widget.CustomViewPager;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class PictureEditActivity extends BaseActivity {

    public ImageViewTouch mBaseView;//底下的画布
    public Bitmap mBaseBitmap;//底下画布的基本图片
    /**
     * Sized in initView to the computed image box and centered in its parent.
     */
    public RelativeLayout mBaseLayout;

    /**
     * Overlay editors; setCurrentItem shows at most one of them, the one that matches the selected
     * tool page.
     */
    public StickerView mStickerView;
    public TextStickerView mTextStickerView;
    public CustomPaintView mPaintView;

    private CustomNavigatorBar mCustomNavigatorBar;
    public CustomViewPager mBottomViewPager;
    private BottomPagerAdapter mBottomPagerAdapter;

    /**
     * Record of the picture being edited; its file path is replaced only after a new file has been
     * written.
     */
    private EditablePictureViewData editablePictureViewData;
    private long pictureID;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Set by switchBaseBitmap or setHasChange; saveChange reads it to choose between writing a
     * file and just going back.
     */
    private boolean hasChange;

    /**
     * Progress dialog that SaveBitmapTask shows while writing and dismisses when it finishes.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);

        // Order matters: bindData sets the adapter on the pager and loads into the base view found
        // here, and setListener reads fragmentList, which bindData builds.
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        mCustomNavigatorBar = (CustomNavigatorBar) findViewById(R.id.custom_title);

        mBaseLayout = (RelativeLayout) findViewById(R.id.rl_image);
        mBaseView = (ImageViewTouch) findViewById(R.id.iv_base);
        mStickerView = (StickerView) findViewById(R.id.edit_view_sticker);
        mTextStickerView = (TextStickerView) findViewById(R.id.edit_view_text_sticker);
        mPaintView = (CustomPaintView) findViewById(R.id.edit_view_paint);

        mBottomViewPager = (CustomViewPager) findViewById(R.id.cvp_bottom);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        mImageWidth = metrics.widthPixels;
        // Height is width squared over screen height; on a 1080x1920 portrait screen that is 1080
        // * 1080 / 1920 = 607 after integer division, giving a 1080x607 box.
        mImageHeight = mImageWidth * metrics.widthPixels / metrics.heightPixels;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBaseLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(mImageWidth, mImageHeight);
        } else {
            layoutParams.width = mImageWidth;
            layoutParams.height = mImageHeight;
        }

        // Keeps the box centered whether the params came from the layout or were just created.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBaseLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindData() {
        // Falls back to 0 when the extra is absent, so the lookup then runs with key 0.
        pictureID = getIntent().getLongExtra(EditablePictureViewData.KEY_PICTURE_ID, 0);

        editablePictureViewData = getMainApplication().getVideoDataManager()
                .getCurrentVideoData()
                .getPictureDataByKey(pictureID);

        // List order defines pager positions; setCurrentItem switches on the fragments' INDEX
        // constants but then indexes this list with that same number.
        fragmentList = new ArrayList<>();
        fragmentList.add(MainPictureEditFragment.newInstance());
        fragmentList.add(StickerFragmentPicture.newInstance());
        fragmentList.add(TimeFragmentPicture.newInstance());
        fragmentList.add(TextFragmentPicture.newInstance());
        fragmentList.add(PaintFragmentPicture.newInstance());

        mBottomPagerAdapter = new BottomPagerAdapter(getSupportFragmentManager());
        mBottomViewPager.setAdapter(mBottomPagerAdapter);

        Glide.with(this).load(editablePictureViewData.getFilePath()).placeholder(R.drawable.bg_gray)
                .into(new GlideDrawableImageViewTarget(mBaseView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);

                        mBaseView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        // mBaseBitmap stays null until this load completes. The cast assumes Glide
                        // delivers a bitmap-backed drawable. A copy, since switchBaseBitmap recycles
                        // it while Glide keeps its own bitmap cached for the next load.
                        Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                        mBaseBitmap = bitmap.copy(bitmap.getConfig(), false);
                    }
                });

        // Opens on the main page, with every overlay hidden.
        setCurrentItem(0);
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
            public void onClick(View v) {
                // Page 0 saves the activity's own base bitmap; every other page routes the save to
                // its fragment's saveChange.
                if (mBottomViewPager.getCurrentItem() == 0) {
                    saveChange();
                } else {
                    fragmentList.get(mBottomViewPager.getCurrentItem()).saveChange();
                }
            }
        });
    }

    public void saveChange() {
        if (hasChange) {
            // Runs on the thread pool rather than the serial executor that plain execute() uses,
            // so it is not queued behind other running AsyncTasks.
            new SaveBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            back();
        }
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    /**
     * The position must be a valid index into fragmentList, since every branch calls onShow on
     * that entry. The time page, page 0 and any unlisted position hide all three overlays.
     */
    public void setCurrentItem(int position) {
        switch (position) {
            case 0:
                mBottomViewPager.setCurrentItem(position);
                mStickerView.setVisibility(View.GONE);
                mTextStickerView.setVisibility(View.GONE);
                mPaintView.setVisibility(View.GONE);
                fragmentList.get(position).onShow();
                break;
            case StickerFragmentPicture.INDEX:
                mBottomViewPager.setCurrentItem(position);
                mStickerView.setVisibility(View.VISIBLE);
                mTextStickerView.setVisibility(View.GONE);
                mPaintView.setVisibility(View.GONE);
                fragmentList.get(position).onShow();
                break;
            case TimeFragmentPicture.INDEX:
                mBottomViewPager.setCurrentItem(position);
                mStickerView.setVisibility(View.GONE);
                mTextStickerView.setVisibility(View.GONE);
                mPaintView.setVisibility(View.GONE);
                fragmentList.get(position).onShow();
                break;
            case TextFragmentPicture.INDEX:
                mBottomViewPager.setCurrentItem(position);
                mStickerView.setVisibility(View.GONE);
                mTextStickerView.setVisibility(View.VISIBLE);
                mPaintView.setVisibility(View.GONE);
                fragmentList.get(position).onShow();
                break;
            case PaintFragmentPicture.INDEX:
                mBottomViewPager.setCurrentItem(position);
                mStickerView.setVisibility(View.GONE);
                mTextStickerView.setVisibility(View.GONE);
                mPaintView.setVisibility(View.VISIBLE);
                fragmentList.get(position).onShow();
                break;
            default:
                mBottomViewPager.setCurrentItem(position);
                mStickerView.setVisibility(View.GONE);
                mTextStickerView.setVisibility(View.GONE);
                mPaintView.setVisibility(View.GONE);
                fragmentList.get(position).onShow();
                break;
        }
    }

    /**
     * Writes mBaseBitmap as a new file in the video's image directory, then points the record at
     * it and leaves the editor with RESULT_OK.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The target directory is keyed by the record's video id, as a string.
            String fileDir = getMainApplication().getFileManager()
                    .getRecodeImageDirPath(String.valueOf(editablePictureViewData.getVideoID()));
            // The old image is deleted only once the new one is written. The record only gets the
            // new path in onPostExecute.
            String filePath = BitmapUtil.saveBitmap(mBaseBitmap, fileDir, true);
            if (filePath != null) {
                FileUtils.deleteFile(editablePictureViewData.getFilePath());
            }
            return filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background write starts; onPostExecute dismisses
            // it.
            mDialog = ProgressDialog.show(PictureEditActivity.this, "",
                    "正在处理图片，请稍后.");
        }

        @Override
        protected void onPostExecute(String _filePath) {
            super.onPostExecute(_filePath);

            if (mDialog != null) {
                mDialog.dismiss();
            }
            // 写入失败: 原图和记录不变, 留在编辑页
            if (_filePath == null) {
                Toast.makeText(PictureEditActivity.this, "图片保存失败,请重新尝试.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The record's path is switched on the UI thread, only after the write succeeded and
            // the old file was deleted.
            editablePictureViewData.setFilePath(_filePath);
            setResult(RESULT_OK);
            back();
        }
    }


    public EditablePictureViewData getEditablePictureViewData() {
        return this.editablePictureViewData;
    }

    /**
     * Takes ownership of the given bitmap and recycles the previous base bitmap, so callers must
     * not keep using the old one after this call.
     */
    public void switchBaseBitmap(Bitmap bitmap) {
        if (mBaseBitmap != null && !mBaseBitmap.isRecycled()) {
            mBaseBitmap.recycle();
        }
        mBaseBitmap = bitmap;

        mBaseView.setImageBitmap(mBaseBitmap);
        // Refits the new image, so zoom and pan from the previous bitmap do not carry over.
        mBaseView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // Any swap counts as a change, so the next confirm on page 0 writes a file.
        hasChange = true;
    }

    /*
        背景变换操作
     */
    public static abstract class BasePictureTask extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * Created in onPreExecute only when the activity is not finishing; the cancel and
         * post-execute callbacks dismiss it.
         */
        private Dialog dialog;
        /**
         * When true, the result is written to disk in the background and the activity closes on
         * success instead of calling onPostResult.
         */
        protected boolean saveAndQuit = false;
        private boolean saveFailed;//新图片没有写成


        protected PictureEditActivity mContext;
        /**
         * Snapshot of the base view's image matrix, taken on the UI thread in onPreExecute and
         * read later on the background thread.
         */
        protected Matrix touchMatrix;

        public BasePictureTask(PictureEditActivity activity, boolean saveAndQuit) {
            this.mContext = activity;
            this.saveAndQuit = saveAndQuit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mContext.isFinishing()) {
                dialog = ProgressDialog.show(mContext, "",
                        "正在处理图片，请稍后.");
                // This matrix maps bitmap pixels to view coordinates at the current zoom and pan.
                this.touchMatrix = mContext.mBaseView.getImageViewMatrix();
            }
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {

            // params[0] is the source bitmap; drawing happens on a mutable ARGB_8888 copy, so the
            // source is left as it was.
            Bitmap resultBit = Bitmap.createBitmap(params[0]).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(resultBit);

            float[] data = new float[9];
            touchMatrix.getValues(data);
            CustomMatrix cal = new CustomMatrix(data);
            // The inverse maps view coordinates back to bitmap pixels. If the view shows the
            // bitmap at scale 0.5 shifted down by 100, view point (50,150) maps to bitmap point
            // (100,100).
            CustomMatrix inverseMatrix = cal.inverseMatrix();
            Matrix m = new Matrix();

            m.setValues(inverseMatrix.getValues());

            // The subclass draws on the background thread, using m to place view-space content
            // onto the bitmap.
            handleImage(canvas, m);

            // On save-and-quit, the old file is deleted only once the new one is written. The
            // record's path is updated here on the background thread.
            if (saveAndQuit) {
                String fileDir = mContext.getMainApplication().getFileManager()
                        .getRecodeImageDirPath(String.valueOf(mContext.getEditablePictureViewData().getVideoID()));
                String filePath = BitmapUtil.saveBitmap(resultBit, fileDir, true);
                // Tracked in a field so onPostExecute can choose between closing and staying open
                // with a toast.
                saveFailed = filePath == null;
                if (!saveFailed) {
                    FileUtils.deleteFile(mContext.getEditablePictureViewData().getFilePath());
                    mContext.getEditablePictureViewData().setFilePath(filePath);
                }
            }

            // Returned even if the write failed, so onPostResult can still apply the edit on
            // screen.
            return resultBit;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

        /**
         * The overload that takes a result exists only from API 11; the no-argument one covers
         * older versions, and both dismiss the dialog.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // On save-and-quit, the activity closes with RESULT_OK and onPostResult is never
            // called. If the write failed, the edit is applied as on complete and the activity
            // stays open. The dialog is dismissed in every case.
            if (saveAndQuit && !saveFailed) {
                mContext.setResult(RESULT_OK);
                mContext.back();
            } else {
                onPostResult(result);
                if (saveFailed) {
                    Toast.makeText(mContext, "图片保存失败,请重新尝试.", Toast.LENGTH_SHORT).show();
                }
            }
            dialog.dismiss();
        }

        /**
         * Called on the background thread with a canvas over the mutable copy and the
         * view-to-bitmap matrix.
         */
        public abstract void handleImage(Canvas canvas, Matrix m);

        /**
         * Called on the UI thread with the new bitmap, only when not saving and quitting or when
         * the save failed.
         */
        public abstract void onPostResult(Bitmap result);
    }

    /**
     * Serves the entries of fragmentList by position, and returns null for any position past the
     * end of the list.
     */
    private final class BottomPagerAdapter extends FragmentPagerAdapter {
        public BottomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (fragmentList != null && fragmentList.size() > position)
                    ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }
    }

    /**
     * Built in bindData and read by the adapter, by setCurrentItem and by the confirm listener.
     */
    private List<BaseFragment> fragmentList;

}
