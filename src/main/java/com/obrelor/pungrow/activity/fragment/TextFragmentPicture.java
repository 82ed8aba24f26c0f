/*
 * Lets the user place a line of text on the picture and bake it in. A tap on the activity's shared
 * text-sticker view reports a point and opens an input dialog, and confirming sets the typed text
 * at that point. The colour strip recolours the text. Complete or saveChange starts a task that
 * redraws the text onto the base bitmap with the view's current position, scale and rotation,
 * under the image's translation and scale. Cancel resets the view and returns to the first page.
 * Starting a save cancels the previous one.
 */
package com.obrelor.pungrow.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.activity.adapter.ColorListAdapter;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.view.edit.TextStickerView;
import com.obrelor.pungrow.widget.ScaleRecyclerView;

public class TextFragmentPicture extends BaseFragment<PictureEditActivity> implements View.OnClickListener {

    public static final int INDEX = 3;

    private ColorListAdapter mColorAdapter;
    private TextStickerView mTextStickerView;
    private ScaleRecyclerView mScaleRecyclerView;
    private View mainView;
    private ImageView mCancelImage;
    private TextView mBottomText;
    private ImageView mCompleteImage;
    private SaveTextStickerTask mSaveTask;

    /**
     * Last picked text colour. It stays -1 until the first pick, and only changeTextColor writes
     * it.
     */
    private int mTextColor = -1;
    /**
     * Eleven opaque ARGB colours. The adapter is built from this array, so a click position
     * indexes it directly.
     */
    public int[] mPaintColors = {0xFF000000, 0xFF444444, 0xFF888888, 0xFFCCCCCC, 0xFFFFFFFF,
            0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};

    public static TextFragmentPicture newInstance() {
        return new TextFragmentPicture();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_text, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mScaleRecyclerView = (ScaleRecyclerView) mainView.findViewById(R.id.rv_scale);
        mCancelImage = (ImageView) mainView.findViewById(R.id.iv_cancel);
        mBottomText = (TextView) mainView.findViewById(R.id.tv_edit);
        mCompleteImage = (ImageView) mainView.findViewById(R.id.iv_complete);

        LinearLayoutManager colorListLayoutManager = new LinearLayoutManager(mActivity);
        colorListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorListLayoutManager.supportsPredictiveItemAnimations();
        mScaleRecyclerView.setLayoutManager(colorListLayoutManager);
        mColorAdapter = new ColorListAdapter(getActivity(), mPaintColors);
        mScaleRecyclerView.setAdapter(mColorAdapter);

        mBottomText.setText(mActivity.getString(R.string.edit_text));


        // Shares the activity's text-sticker view, so its text, position, scale and angle persist
        // in the activity.
        mTextStickerView = mActivity.mTextStickerView;
        setListener();
    }

    public void setListener() {
        mColorAdapter.setOnItemClickListener(new ColorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View imageView) {
                changeTextColor(mPaintColors[position]);
            }
        });
        mCancelImage.setOnClickListener(this);
        mCompleteImage.setOnClickListener(this);

        mTextStickerView.setOnViewListener(new TextStickerView.OnViewListener() {

            @Override
            public void createText(float x, float y) {
                // The tap point is captured by the dialog's listener and used only if the user
                // confirms.
                showEditDialog(x, y);

            }
        });
    }


    @Override
    public void onShow() {

    }

    private void changeTextColor(int color) {
        mTextColor = color;
        mTextStickerView.setTextColor(mTextColor);
    }

    private EditText editText;
    private Dialog dialog;

    private void showEditDialog(final float x, final float y) {
        // Closes any open dialog first, so only one shows and the editText field refers to the
        // visible dialog's input.
        if (dialog != null) {
            dialog.dismiss();
        }
        // A fresh EditText each time, so earlier input is not carried into the new dialog.
        editText = new EditText(mActivity);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button sets whatever was typed, even nothing, at the captured
                // point. The negative button does nothing beyond the dialog's own dismissal.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (editText != null) {
                            mTextStickerView.setText(editText.getText().toString(),
                                    x, y);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                }
            }
        };
        dialog = new AlertDialog.Builder(mActivity)
                .setView(editText)
                .setNegativeButton(
                        "取消", listener)
                .setPositiveButton(
                        "确定", listener).create();

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Cancel discards the text without touching the base bitmap. Complete bakes it in through
        // the save task.
        switch (view.getId()) {
            case R.id.iv_cancel:
                mTextStickerView.resetView();
                mActivity.setCurrentItem(0);
                break;
            case R.id.iv_complete:
                applyTextView(false);
            default:
                break;
        }
    }


    /**
     * Keeps only the latest request. cancel(true) interrupts an earlier task that is still
     * running.
     */
    public void applyTextView(boolean saveAndQuit){
        if(mSaveTask != null){
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveTextStickerTask(mActivity,saveAndQuit);
        // Runs on the shared thread pool, with the activity's current base bitmap as input.
        mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity.mBaseBitmap);
    }

    @Override
    public void saveChange() {
        super.saveChange();
        applyTextView(true);
    }

    private final class SaveTextStickerTask extends PictureEditActivity.BasePictureTask {

        public SaveTextStickerTask(PictureEditActivity context,boolean saveAndQuit) {
            super(context,saveAndQuit);
        }

        @Override
        public void handleImage(android.graphics.Canvas canvas, android.graphics.Matrix m) {
            // Same transform as painting: only scale and truncated translation come from the image
            // matrix, and the rotation comes from the view's own angle. For example, translation
            // (5.9, 0) with scale 2 gives translate(5, 0) then scale(2), so text placed at (40,
            // 30) lands at (85, 60).
            float[] f = new float[9];
            m.getValues(f);
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];
            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);
            // Draws with the view's own layout position, scale and angle, so the baked text
            // matches what the user placed.
            mTextStickerView.drawText(canvas, mTextStickerView.layout_x, mTextStickerView.layout_y,
                    mTextStickerView.mScale, mTextStickerView.mRotateAngle);

            canvas.restore();
        }


        public void onPostResult(Bitmap result) {
            // Empties and resets the view, then installs the composited bitmap and shows the first
            // page.
            mTextStickerView.clearTextContent();
            mTextStickerView.resetView();
            mContext.switchBaseBitmap(result);
            mActivity.setCurrentItem(0);
        }
    }
}
