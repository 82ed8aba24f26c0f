/*
 * Feeds a RecyclerView of sticker thumbnails from a list of image URLs. setList swaps in a new
 * list and redraws every row. Each bound row loads its URL through ImageLoaderUtil together with
 * the owning fragment. Taps go to an optional OnItemClickListener with the row position and the
 * tapped view.
 */
package com.obrelor.pungrow.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.fragment.StickerFragmentPicture;
import com.obrelor.pungrow.listener.OnItemClickListener;
import com.obrelor.pungrow.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 贴纸列表适配器
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private StickerFragmentPicture mFragment;
    private List<String> mUrlList;
    private OnItemClickListener mOnItemClickListener;

    public StickerAdapter(StickerFragmentPicture fragment) {
        mFragment = fragment;
    }

    /**
     * The list is kept as given, not copied, so later changes to it appear only after another
     * notify.
     */
    public void setList(List<String> urlList) {
        mUrlList = urlList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setList is called.
        return mUrlList == null ? 0 : mUrlList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerHolder stickerHolder = (StickerHolder) holder;
        ImageLoaderUtil.showImage(mFragment, mUrlList.get(position), stickerHolder.mImage);
        // Holders are recycled, so a fresh listener is set on every bind to replace the one left
        // from the previous row.
        stickerHolder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set, or while it is null.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, v);
                }
            }
        });
    }

    class StickerHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;

        StickerHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.iv_sticker);
        }
    }
}
