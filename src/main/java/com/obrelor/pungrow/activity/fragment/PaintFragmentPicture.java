/*
 * Lets the user draw freehand over the picture being edited and then bakes the drawing into it.
 * Stroke colour comes from a horizontal colour strip and stroke width from four size buttons, and
 * both are set on the activity's shared paint view. Cancel resets that view and returns to the
 * first page. Complete or saveChange starts a background task that draws the paint view's bitmap
 * onto the activity's base bitmap using the image's translation and scale. The task then swaps in
 * the result and resets the view. Starting a new task cancels the previous one, so mSaveTask holds
 * only the latest.
 */
package com.obrelor.pungrow.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.activity.adapter.ColorListAdapter;
import com.obrelor.pungrow.base.BaseFragment;
import com.obrelor.pungrow.view.edit.CustomPaintView;
import com.obrelor.pungrow.widget.ScaleRecyclerView;

public class PaintFragmentPicture extends BaseFragment<PictureEditActivity> implements View.OnClickListener {

    public static final int INDEX = 4;

    private ColorListAdapter mColorAdapter;
    private CustomPaintView mCustomPaintView;
    private ScaleRecyclerView mScaleRecyclerView;
    private View mainView;
    private View mBoldSmallImage;
    private View mBoldMiddleImage;
    private View mBoldMiddleBigImage;
    private View mBoldBigImage;
    private ImageView mCancelImage;
    private TextView mBottomText;
    private ImageView mCompleteImage;
    private SaveCustomPaintTask mSaveTask;

    /**
     * Eleven opaque ARGB colours. The colour adapter is built from this same array, so a clicked
     * position is used directly as its index.
     */
    public int[] mPaintColors = {0xFF000000, 0xFF444444, 0xFF888888, 0xFFCCCCCC, 0xFFFFFFFF,
            0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};

    public static PaintFragmentPicture newInstance() {
        return new PaintFragmentPicture();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_paint, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mScaleRecyclerView = (ScaleRecyclerView) mainView.findViewById(R.id.rv_scale);
        mBoldSmallImage = mainView.findViewById(R.id.rl_bold_small);
        mBoldMiddleImage = mainView.findViewById(R.id.rl_bold_middle);
        mBoldMiddleBigImage = mainView.findViewById(R.id.rl_bold_middle_big);
        mBoldBigImage = mainView.findViewById(R.id.rl_bold_big);
        mCancelImage = (ImageView) mainView.findViewById(R.id.iv_cancel);
        mBottomText = (TextView) mainView.findViewById(R.id.tv_edit);
        mCompleteImage = (ImageView) mainView.findViewById(R.id.iv_complete);

        LinearLayoutManager colorListLayoutManager = new LinearLayoutManager(mActivity);
        colorListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorListLayoutManager.supportsPredictiveItemAnimations();
        mScaleRecyclerView.setLayoutManager(colorListLayoutManager);
        mColorAdapter = new ColorListAdapter(getActivity(), mPaintColors);
        mScaleRecyclerView.setAdapter(mColorAdapter);

        mBottomText.setText(mActivity.getString(R.string.edit_graffiti));


        // Uses the activity's paint view rather than owning one, so strokes, width and colour live
        // in the activity. The starting width is the small size.
        mCustomPaintView = mActivity.mPaintView;
        mCustomPaintView.setWidth(mActivity.getResources().getDimension(R.dimen.graffiti_bold_small));
        setListener();
    }

    public void setListener() {
        mColorAdapter.setOnItemClickListener(new ColorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View imageView) {
                mCustomPaintView.setColor(mPaintColors[position]);
            }
        });
        mCancelImage.setOnClickListener(this);
        mCompleteImage.setOnClickListener(this);
        mBoldSmallImage.setOnClickListener(this);
        mBoldMiddleImage.setOnClickListener(this);
        mBoldMiddleBigImage.setOnClickListener(this);
        mBoldBigImage.setOnClickListener(this);
    }


    @Override
    public void onShow() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These cases go through mActivity.mPaintView, which is the same object as
            // mCustomPaintView.
            case R.id.rl_bold_small:
                mActivity.mPaintView.setWidth(mActivity.getResources().getDimension(R.dimen.graffiti_bold_small));
                break;
            case R.id.rl_bold_middle:
                mActivity.mPaintView.setWidth(mActivity.getResources().getDimension(R.dimen.graffiti_bold_middle));
                break;
            case R.id.rl_bold_middle_big:
                mActivity.mPaintView.setWidth(mActivity.getResources().getDimension(R.dimen.graffiti_bold_middle_big));
                break;
            case R.id.rl_bold_big:
                mActivity.mPaintView.setWidth(mActivity.getResources().getDimension(R.dimen.graffiti_bold_big));
                break;
            case R.id.iv_cancel:
                // Discards the strokes without touching the base bitmap, then leaves this tool.
                mCustomPaintView.reset();
                mActivity.setCurrentItem(0);
                break;
            case R.id.iv_complete:
                // Passes false, while saveChange passes true. The flag is only forwarded to the
                // task base class, which decides what it does.
                applyPaintView(false);
            default:
                break;
        }
    }

    public void applyPaintView(boolean saveAndQuit){
        // cancel(true) interrupts an earlier task that is still running; on a task that has
        // already finished it has no effect.
        if(mSaveTask != null){
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveCustomPaintTask(mActivity,saveAndQuit);
        // Runs on the shared thread pool, so it can overlap other AsyncTasks. The input is the
        // activity's current base bitmap.
        mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity.mBaseBitmap);
    }

    @Override
    public void saveChange() {
        super.saveChange();
        applyPaintView(true);
    }

    private final class SaveCustomPaintTask extends PictureEditActivity.BasePictureTask {

        public SaveCustomPaintTask(PictureEditActivity context,boolean saveAndQuit) {
            super(context,saveAndQuit);
        }

        @Override
        public void handleImage(android.graphics.Canvas canvas, android.graphics.Matrix m) {
            // Uses only the translation and scale entries of the image matrix and truncates
            // translation to whole pixels. For example, scale 0.5 with translation (10.7, 20.2)
            // becomes translate(10, 20) then scale(0.5), so paint pixel (100, 100) lands at (60,
            // 70).
            float[] f = new float[9];
            m.getValues(f);
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];
            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];
            // save/restore limits the translate and scale to this drawing, so the canvas is handed
            // back in its incoming state.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);
            if (mCustomPaintView.getPaintBit() != null) {
                canvas.drawBitmap(mCustomPaintView.getPaintBit(), 0, 0, null);
            }
            canvas.restore();
        }


        /**
         * Resets the strokes, installs the composited bitmap as the activity's base, and then
         * shows the first page.
         */
        public void onPostResult(Bitmap result) {
            mCustomPaintView.reset();
            mContext.switchBaseBitmap(result);
            mActivity.setCurrentItem(0);
        }
    }
}
