/*
 * Feeds a RecyclerView with posts. loadData swaps in a whole new list and asks for a full rebind.
 * onCreateViewHolder inflates item_active and keeps its three views in an ActiveHolder.
 * onBindViewHolder then sets the text and time, and shows at most the first attached file through
 * ImageLoader.
 */
package app.chat.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralin.chat.bean.ActiveBean;
import com.zalralin.chat.bean.ActiveFileBean;
import com.zalralin.chat.qiyuan.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.common.helper.ImageLoader;

/**
 * Posts, one row each with the time, the text and the first picture, if there is one.
 */
public class ActiveAdapter extends RecyclerView.Adapter<ActiveAdapter.ActiveHolder> {

    private final Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before the first loadData. loadData keeps the
     * caller's list itself, so later edits to that list appear only after another notify.
     */
    private List<ActiveBean<ActiveFileBean>> mBeans = new ArrayList<>();

    public ActiveAdapter(Context context) {
        mContext = context;
    }

    public void loadData(List<ActiveBean<ActiveFileBean>> beans) {
        mBeans = beans;
        // A full rebind, because the adapter has no record of which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public ActiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActiveHolder(LayoutInflater.from(mContext).inflate(R.layout.item_active, parent, false));
    }

    @Override
    public void onBindViewHolder(ActiveHolder holder, int position) {
        ActiveBean<ActiveFileBean> bean = mBeans.get(position);
        holder.mContentTv.setText(bean.t_content);
        holder.mTimeTv.setText(bean.t_create_time);
        // With files null or empty, the image is hidden. With three files, only files.get(0) is
        // loaded.
        if (bean.files != null && bean.files.size() > 0) {
            holder.mImageIv.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(mContext, bean.files.get(0).t_file_url, holder.mImageIv);
        } else {
            // Reset explicitly because holders are recycled: a row that last showed a picture
            // would otherwise keep it visible for a post without one.
            holder.mImageIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Finds the views once per inflated row, so binding only sets their contents.
     */
    static class ActiveHolder extends RecyclerView.ViewHolder {
        final TextView mContentTv;
        final TextView mTimeTv;
        final ImageView mImageIv;

        ActiveHolder(View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.content_tv);
            mTimeTv = itemView.findViewById(R.id.time_tv);
            mImageIv = itemView.findViewById(R.id.image_iv);
        }
    }
}
