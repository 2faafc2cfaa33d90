/*
 * Backs a RecyclerView of system messages. updateData replaces the list and triggers a full
 * rebind. Each row inflates item_system_message once, and MessageHolder keeps its two text views
 * so binding only sets content and time.
 */
package com.zalralin.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralin.chat.bean.SystemMessageBean;
import com.zalralin.chat.qiyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages, one row each with its time and text.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private final Context mContext;
    /**
     * Empty until updateData, so the list shows no rows at first. updateData keeps the given list
     * as it is, so later edits to it need another updateData to show.
     */
    private List<SystemMessageBean> mBeans = new ArrayList<>();

    public MessageAdapter(Context context) {
        mContext = context;
    }

    public void updateData(List<SystemMessageBean> beans) {
        mBeans = beans;
        // Rebinds every visible row, since the adapter has no record of which entries changed.
        notifyDataSetChanged();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_system_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        SystemMessageBean bean = mBeans.get(position);
        // Both strings are shown exactly as parsed, with no formatting of the time.
        holder.mContentTv.setText(bean.t_message_content);
        holder.mTimeTv.setText(bean.t_create_time);
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Looked up once per inflated row and reused whenever the holder is recycled.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView mContentTv;
        final TextView mTimeTv;

        MessageHolder(View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.content_tv);
            mTimeTv = itemView.findViewById(R.id.time_tv);
        }
    }
}
