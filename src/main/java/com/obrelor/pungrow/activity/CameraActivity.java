/*
 * Runs a camera screen that captures pictures into an EditableVideoViewData and manages the keying
 * background, the ghost overlay and the grid. A shot starts in takePic, which counts a pending
 * task and flags magicCameraView. The view hands the pixels back through dealWithBuffer,
 * GhostPictureTask turns them into a flipped bitmap, and SaveBitmapTask writes the bitmap to disk
 * and adds it to the video data, either at addPosition or through the position-less overload.
 * taskCount is shared across these steps, so the next-step button does nothing while a shot is
 * still being saved. Settings toggles are saved to SharedPreferences and applied to the view at
 * once, and a background path chosen in CameraAlbumActivity comes back through onActivityResult.
 */
package com.obrelor.pungrow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.filter.MagicComplexFilter;
import com.obrelor.pungrow.listener.DealBufferListener;
import com.obrelor.pungrow.listener.LoadPictureTask;
import com.obrelor.pungrow.utils.ActivitySwitcher;
import com.obrelor.pungrow.utils.BitmapUtil;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.utils.SharedPreferencesUtil;
import com.obrelor.pungrow.view.MagicCameraView;
import com.obrelor.pungrow.view.MagicGridView;
import com.obrelor.pungrow.view.dialog.CameraDialog;
import com.obrelor.pungrow.widget.camera.CameraBuilder;

import java.nio.ByteBuffer;

/**
 * @describe 相机拍照界面
 */

public class CameraActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DealBufferListener {
    private ImageView backButton;
    private ImageView nextStepButton;
    private ImageView takePictureButton;
    private ImageView cameraSettingButton;
    private ImageView cameraBackgroundButton;
    private ImageView pictureGhostImage;
    private CameraDialog cameraDialog;
    private MagicCameraView magicCameraView;
    private MagicGridView magicGridView;
    //照相界面配置信息
    private boolean hasBackground = true;
    private boolean hasGhost = true;
    private boolean hasGrid = true;
    /**
     * Matting type handed to setFilter: TYPE_GREEN_MATTING when the green switch is on and
     * TYPE_BLUE_MATTING when it is off. TYPE_NO_MATTING is only used to turn the background off.
     */
    private int mMattingColor = MagicComplexFilter.TYPE_GREEN_MATTING;
    /**
     * Path of the background picture from CameraAlbumActivity. It is null until one is chosen and
     * is kept while the background switch is off, so the same picture is reused when the switch is
     * turned back on.
     */
    private String mBackgroundPath = null;
    /**
     * Most recent captured picture, and also the bitmap handed to SaveBitmapTask; the ghost switch
     * can only show something once a shot has been taken.
     */
    private Bitmap mGhostBitmap = null;
    private static final int REQUEST_PICTRUE_FROM_ALBUM = 1;
    /**
     * Insertion index from the intent. At 0 the picture is added without a position; a positive
     * value is the slot for the next picture and grows by one after each save.
     */
    private int addPosition = 0;
    /**
     * Becomes false once onNewIntent delivers a new request to this instance, and decides whether
     * the next-step button also closes this screen.
     */
    private boolean isNewActivity = true;
    private EditableVideoViewData mEditableVideoViewData;
    /**
     * Key of the video data in the manager; it also names the folder that SaveBitmapTask writes
     * into.
     */
    private int dataID;
    /**
     * Number of shots taken but not yet saved: takePic increments it and
     * SaveBitmapTask.onPostExecute decrements it.
     */
    private int taskCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initView();
        bindData();
        setListener();
    }

    @Override
    protected void initView() {
        magicCameraView = (MagicCameraView) findViewById(R.id.cv_camera);
        magicGridView = (MagicGridView) findViewById(R.id.iv_gridView);
        pictureGhostImage = (ImageView) findViewById(R.id.iv_picture_ghost);
        backButton = (ImageView) findViewById(R.id.btn_back);
        nextStepButton = (ImageView) findViewById(R.id.btn_next_step);
        takePictureButton = (ImageView) findViewById(R.id.btn_take_picture);
        cameraSettingButton = (ImageView) findViewById(R.id.btn_camera_setting);
        cameraBackgroundButton = (ImageView) findViewById(R.id.btn_camera_background);
    }

    @Override
    protected void bindData() {
        // Without the extra, the key falls back to the current time in whole seconds, cast to int,
        // so a launch without an id gets a time-based key.
        dataID = getIntent().getIntExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, (int) (System.currentTimeMillis() / 1000));
        addPosition = getIntent().getIntExtra(EditableVideoViewData.KEY_PICTURE_POSITION, 0);
        mEditableVideoViewData = getMainApplication().getVideoDataManager().getByKeyWithoutNull(dataID);
        // Registers this activity to receive each captured pixel buffer in dealWithBuffer.
        magicCameraView.setDealBufferListener(this);
        hasBackground = SharedPreferencesUtil.loadBoolean(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_BACKGROUND, true);
        hasGhost = SharedPreferencesUtil.loadBoolean(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_GHOST, true);
        hasGrid = SharedPreferencesUtil.loadBoolean(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_GRID, true);
        showGridState(hasGrid);
        showAlbumIcon(hasBackground);
        // mBackgroundPath is still null here, so the first filter uses green matting with no
        // background picture.
        showAsyncBackground(hasBackground, mBackgroundPath, mMattingColor);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        cameraSettingButton.setOnClickListener(this);
        cameraBackgroundButton.setOnClickListener(this);
        // A long press opens the same settings dialog as a click; the two differ only in the last
        // constructor argument, true here and false in onClick.
        cameraSettingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cameraDialog = new CameraDialog(CameraActivity.this, CameraActivity.this, hasBackground, hasGhost, hasGrid, true);
                cameraDialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike bindData, this takes the manager's current video data instead of looking it up by
        // id, and dataID keeps its first value.
        mEditableVideoViewData = getMainApplication().getVideoDataManager().getCurrentVideoData();
        addPosition = intent.getIntExtra(EditableVideoViewData.KEY_PICTURE_POSITION, 0);
        isNewActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the button matches the picture count after
        // another screen was on top.
        if (mEditableVideoViewData!=null&& mEditableVideoViewData.getPictureDataSize()>0){
            nextStepButton.setVisibility(View.VISIBLE);
        }else {
            nextStepButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_next_step:
                // Ignored while any shot is still being turned into a bitmap or saved, so the list
                // opens only once every taken picture has been stored.
                if(taskCount <=0) {
                    ActivitySwitcher.swtichToPictureListActivity(this);
                    // A fresh instance started to insert at a position closes after handing over.
                    // An instance reused through onNewIntent, or one that adds without a position,
                    // stays open.
                    if(isNewActivity && addPosition>0){
                        finish();
                    }
                }
                break;
            case R.id.btn_camera_background:
                ActivitySwitcher.SwtichToCameraAlbumActivity(this, REQUEST_PICTRUE_FROM_ALBUM);
                break;
            case R.id.btn_camera_setting:
                cameraDialog = new CameraDialog(this, this, hasBackground, hasGhost, hasGrid, false);
                cameraDialog.show();
                break;
            case R.id.btn_take_picture:
                takePic();
                break;
            default:
                break;
        }
    }

    private void takePic() {
        // The count goes up before the view is flagged, so the next-step guard holds from the
        // moment of the tap.
        taskCount++;
        magicCameraView.setTakingPicture(true);
    }

    private void showGridState(boolean state) {
        if (state) {
            magicGridView.setVisibility(View.VISIBLE);
        } else {
            magicGridView.setVisibility(View.GONE);
        }
    }

    private void showAlbumIcon(boolean state) {
        if (state) {
            cameraBackgroundButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            cameraBackgroundButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing while the background is off. Otherwise it queues setFilter on the camera view
     * as a LoadPictureTask, instead of calling it directly as onCheckedChanged does; filePath and
     * type are final so the anonymous task can capture them.
     */
    private void showAsyncBackground(boolean hasBackground, final String filePath, final int type) {
        if (hasBackground) {
            magicCameraView.addLoadPictureTask(new LoadPictureTask() {
                @Override
                public void loadPicture() {
                    magicCameraView.setFilter(filePath, type);
                }
            });
        }
    }


    @Override
    public void dealWithBuffer(ByteBuffer buffer) {
        GhostPictureTask ghostPictureTask = new GhostPictureTask();
        // GhostPictureTask reads the second argument as width and the third as height, so the
        // bitmap is screen height pixels wide and screen width pixels tall. For example, a 1080 ×
        // 1920 screen gives a bitmap 1920 wide and 1080 tall.
        ghostPictureTask.execute(buffer, ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICTRUE_FROM_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    // The path is stored even when the background is off, so switching the
                    // background on later uses this picture.
                    mBackgroundPath = data.getStringExtra(CameraAlbumActivity.KEY_SELECT_SOURCE);
                    // An empty result leaves the current filter unchanged.
                    if (!TextUtils.isEmpty(mBackgroundPath) && hasBackground) {
                        showAsyncBackground(hasBackground, mBackgroundPath, mMattingColor);
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_quality:
                // isHighQuality is a static flag on CameraBuilder; the camera view is hidden and
                // shown again right after the flag is set.
                CameraBuilder.isHighQuality = isChecked;
                magicCameraView.setVisibility(View.GONE);
                magicCameraView.setVisibility(View.VISIBLE);
                break;
            case R.id.switch_background:
                hasBackground = isChecked;
                showAlbumIcon(hasBackground);
                SharedPreferencesUtil.save(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_BACKGROUND, hasBackground);
                if (hasBackground) {
                    magicCameraView.setFilter(mBackgroundPath, mMattingColor);
                } else {
                    // TYPE_NO_MATTING turns the background off but leaves mMattingColor unchanged,
                    // so turning it back on restores the previous type.
                    magicCameraView.setFilter(mBackgroundPath, MagicComplexFilter.TYPE_NO_MATTING);
                }
                break;
            case R.id.switch_green:
                // Picking a matting colour also forces the background on and saves that choice,
                // even if the background switch was off.
                hasBackground = true;
                showAlbumIcon(true);
                SharedPreferencesUtil.save(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_BACKGROUND, true);
                if (isChecked) {
                    mMattingColor = MagicComplexFilter.TYPE_GREEN_MATTING;
                    magicCameraView.setFilter(mBackgroundPath, mMattingColor);
                } else {
                    mMattingColor = MagicComplexFilter.TYPE_BLUE_MATTING;
                    magicCameraView.setFilter(mBackgroundPath, mMattingColor);
                }
                break;
            case R.id.switch_ghost:
                hasGhost = isChecked;
                SharedPreferencesUtil.save(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_GHOST, hasGhost);
                if (hasGhost) {
                    // If no picture has been taken yet, turning the ghost on shows nothing; the
                    // next GhostPictureTask result will show it.
                    if (mGhostBitmap != null) {
                        pictureGhostImage.setImageBitmap(mGhostBitmap);
                        pictureGhostImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    pictureGhostImage.setVisibility(View.GONE);
                }
                break;
            case R.id.switch_grid:
                hasGrid = isChecked;
                SharedPreferencesUtil.save(SharedPreferencesUtil.CAMERA_SETTING, SharedPreferencesUtil.CAMERA_HAS_GRID, hasGrid);
                showGridState(hasGrid);
                break;
            default:
                break;
        }
    }

    /**
     * Writes a captured bitmap to the video's image folder on a background thread, then records
     * the file in the video data on the main thread.
     */
    class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // A null bitmap returns a null path without touching the disk.
            if (params[0] == null) {
                return null;
            }
            String fileDir = getMainApplication().getFileManager().getRecodeImageDirPath(String.valueOf(dataID));
            return BitmapUtil.saveBitmap(params[0], fileDir, true);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            EditablePictureViewData editablePictureViewData = new EditablePictureViewData(dataID, filePath);
            // With addPosition 3, this picture goes to slot 3 and the next one to slot 4, so
            // consecutive shots land one after another.
            if(addPosition > 0){
                mEditableVideoViewData.putPictureData(addPosition,editablePictureViewData);
                addPosition ++;
            }else {
                mEditableVideoViewData.putPictureData(editablePictureViewData);
            }
            // Balances the increment in takePic. The button is refreshed here because onResume
            // does not run while the screen stays open.
            taskCount--;
            if (mEditableVideoViewData.getPictureDataSize()>0){
                nextStepButton.setVisibility(View.VISIBLE);
            }else {
                nextStepButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the raw buffer into a bitmap off the main thread, then starts SaveBitmapTask and shows
     * the result as the ghost overlay.
     */
    class GhostPictureTask extends AsyncTask<Object, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The params are the buffer, width and height, in the order dealWithBuffer passes
            // them. copyPixelsFromBuffer needs at least width × height × 4 bytes for ARGB_8888,
            // for example 8,294,400 bytes for 1920 × 1080, or it throws.
            ByteBuffer tempBuffer = (ByteBuffer) params[0];
            int width = (int) params[1];
            int height = (int) params[2];
            //构建位图
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(tempBuffer);
            // Mirroring x and then rotating 180 degrees nets a vertical flip: a point (x, y)
            // becomes (-x, y) and then (x, -y), so the rows come out in reverse order.
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);   //镜像水平翻转
            matrix.postRotate(180);  //旋转180

            Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
            // createBitmap with a non-identity matrix returns a new bitmap, so the source can be
            // recycled here.
            bmp.recycle();
            return newBmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // The same bitmap goes to both the save task and the ghost overlay, replacing the
                // previous ghost. When the ghost is off, the bitmap is still kept for the ghost
                // switch.
                SaveBitmapTask saveBitmapTask = new SaveBitmapTask();
                saveBitmapTask.execute(bitmap);
                mGhostBitmap = bitmap;
                if (hasGhost) {
                    pictureGhostImage.setImageBitmap(mGhostBitmap);
                    pictureGhostImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
