/*
 * Lists voice entries by name in a RecyclerView inside VoiceOperateActivity and highlights the
 * entry the activity reports as selected. Several adapters can exist, each created with its own
 * pager index; a row is highlighted only when this adapter's pager equals the activity's selected
 * pager and the row's select id equals the activity's selected id. Click and long-click listeners
 * set on the adapter are attached to each row at bind time and receive the row's bound position.
 */
package com.obrelor.pungrow.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.listener.OnItemClickListener;
import com.obrelor.pungrow.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐store适配器
 */
public class VoiceStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //view监听点击事件
    private OnItemClickListener onItemClickListener;
    /**
     * Optional, like the click listener, and attached only to rows bound after it is set.
     */
    private OnItemLongClickListener onItemLongClickListener;

    //数据
    private List<VoiceViewData> voiceViewDataList;
    //activity
    private VoiceOperateActivity mActivity;

    /**
     * Page index of this adapter, compared with getSelectPager so that an equal select id on
     * another page is not highlighted.
     */
    private int pager;

    public VoiceStoreAdapter(int pager, VoiceOperateActivity context) {
        this.pager = pager;
        this.mActivity = context;
        // Starts with an empty list rather than null.
        this.voiceViewDataList = new ArrayList<>();
    }

    public void setList(List<VoiceViewData> pathList) {
        this.voiceViewDataList = pathList;
        // Holds the passed list directly; null is allowed and makes the count 0.
        notifyDataSetChanged();
    }

    //item点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //item长按事件
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return (voiceViewDataList == null) ? 0 : voiceViewDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type is returned.
        int TYPE_NORMAL = 1;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_store, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHoler = (ImageHolder) holder;
        // Assumes position is within the list size reported by getItemCount.
        imageHoler.setContent(position, voiceViewDataList.get(position));
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        //view
        private RelativeLayout mRlItem;
        public TextView mTvName;
        public ImageView mIvSelect;

        public ImageHolder(View itemView) {
            super(itemView);
            mRlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            mTvName = (TextView) itemView.findViewById(R.id.tv_music_name);//歌名
            mIvSelect = (ImageView) itemView.findViewById(R.id.iv_select);//选中标识
        }

        public void setContent(final int position, VoiceViewData voiceViewData) {
            // Both conditions must hold; the colour and marker are set in both branches because
            // holders are reused.
            if (pager == mActivity.getSelectPager() && voiceViewData.getSelectID() == mActivity.getSelectID() ) {
                mTvName.setTextColor(mActivity.getResources().getColor(R.color.color_new_yellow));
                mIvSelect.setVisibility(View.VISIBLE);
            } else {
                mTvName.setTextColor(mActivity.getResources().getColor(R.color.white));
                mIvSelect.setVisibility(View.GONE);
            }

            mTvName.setText(voiceViewData.getVoiceName());

            //歌名点击事件
            if (onItemClickListener != null) {
                mRlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at this bind.
                        onItemClickListener.onItemClick(position, v);
                    }
                });
            }
            //长按事件
            if (onItemLongClickListener != null) {
                mRlItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's return value decides whether the long press is consumed.
                        return onItemLongClickListener.onLongClick(position, v);
                    }
                });
            }


        }
    }
}
