/*
 * Shows a set of colours as square swatches in a RecyclerView, one swatch per entry of an int
 * colour array. The swatch side is the display width divided by the number of colours, recomputed
 * whenever an array is supplied, so the swatches together span the display width. Clicks on a
 * swatch are forwarded with its bound position to an optional OnItemClickListener.
 */
package com.obrelor.pungrow.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obrelor.pungrow.R;

/**
 * 颜色列表adapter
 *
 */
public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 数据
     */
    private int[] mColorArray;
    /**
     * Optional; it is read at click time, so a listener set after binding still gets the clicks.
     */
    private OnItemClickListener mOnItemClickListener;
    private Activity mActivity;
    /**
     * 图片宽度
     */
    private int imageSize;
    /**
     * Always 8/5 of imageSize; a 180 px swatch gives 288.
     */
    private int imageScaleSize;

    public ColorListAdapter(Activity mActivity) {
        // Leaves the array null, so getItemCount is 0 and imageSize stays 0 until setList supplies
        // colours.
        this.mActivity = mActivity;
    }

    public ColorListAdapter(Activity mActivity, int[] colorArray) {
        this.mActivity = mActivity;
        this.mColorArray = colorArray;
        // Requires a non-null array, because its length is the divisor for the swatch size.
        setColumnNumber(mActivity, colorArray.length);
    }


    public void setList(int[] colorArray) {
        this.mColorArray = colorArray;
        setColumnNumber(mActivity, colorArray.length);
        // Sizes are applied only when a holder is created, so holders that already exist keep
        // their previous side length while their colours are rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mColorArray == null) ? 0 : mColorArray.length;
    }

    private void setColumnNumber(Context context, int mNumColumns) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // E.g. a 1080 px wide display and 6 colours give 180 px per swatch; integer division drops
        // any remainder.
        imageSize = outMetrics.widthPixels / mNumColumns;
        imageScaleSize = imageSize * 8 / 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant view type is returned.
        int TYPE_NORMAL = 1;
        return TYPE_NORMAL;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paint_picture, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHoler = (ImageHolder) holder;
        // Each entry is a packed colour int as accepted by setBackgroundColor.
        imageHoler.setContent(mColorArray[position], position);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        //view
        public View viewLayout;
        public ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.rl_main_layout);
            image = (ImageView)itemView.findViewById(R.id.iv_paint);
            // The container and the image are both made square at imageSize by editing their
            // existing params objects in place.
            ViewGroup.LayoutParams layoutParams = viewLayout.getLayoutParams();
            ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
            layoutParams.height = imageSize;
            imageLayoutParams.height = imageSize;
            layoutParams.width = imageSize;
            imageLayoutParams.width = imageSize;

        }

        /**
         * The position is captured in the click closure at bind time and is replaced on the next
         * bind of this holder.
         */
        public void setContent(final Integer res, final int position) {
            //图片
            image.setBackgroundColor(res);

            //点击事件
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, view);
                    }
                }
            });

        }
    }

    //item点击回调
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
