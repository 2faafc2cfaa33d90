/*
 * Shows the system message list with pull-to-refresh and paged loading, and lets the user clear
 * it. onContentAdded wires up the list, fetches page 1 and marks messages read on the server.
 * Refresh and load-more both go through getMessageList, which merges results into mMessageBeans
 * and tracks mCurrentPage. A page with fewer than 10 entries is taken as the last one. The
 * right-hand header text deletes the messages on the server and, once that succeeds, empties the
 * local list.
 */
package com.zalralin.chat.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalralin.chat.adapter.MessageAdapter;
import com.zalralin.chat.base.BaseActivity;
import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.bean.PageBean;
import com.zalralin.chat.bean.SystemMessageBean;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.net.HttpCallback;
import com.zalralin.chat.qiyuan.R;
import ip.locate.ApiRequest;
import ip.locate.LogUtils;
import ip.locate.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageActivity extends BaseActivity {
    @BindView(R.id.content_rv)
    RecyclerView mContentRv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    private MessageAdapter mAdapter;
    /**
     * Last page loaded; it advances only on a successful load-more, so a failed one retries the
     * same page.
     */
    private int mCurrentPage = 1;
    /**
     * The single list handed to the adapter after every change; refresh replaces it and load-more
     * appends to it.
     */
    private List<SystemMessageBean> mMessageBeans = new ArrayList<>();

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_system_message_layout);
    }

    @Override
    protected void onContentAdded() {
        setTitle(R.string.system_message);
        setRightText(R.string.clear_all);
        initRecycler();
        // The first load passes mRefreshLayout as the indicator and runs in refresh mode for page
        // 1.
        getMessageList(mRefreshLayout, true, 1);
        setHaveRead();
    }

    /**
     * 设置为已读
     */
    private void setHaveRead() {
        // Fire-and-forget: the result is only logged and failures are ignored.
        ApiRequest.post(ApiUrls.SET_READ, null).execute(new HttpCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response, int id) {
                if (response != null && response.m_istatus == 1) {
                    LogUtils.log("设为已读成功");
                }
            }
        });
    }

    private void initRecycler() {
        // 设置刷新监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getMessageList(refreshLayout, true, 1);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the page after mCurrentPage; the counter moves only when the reply
                // succeeds.
                getMessageList(refreshLayout, false, mCurrentPage + 1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mContentRv.setLayoutManager(layoutManager);

        mAdapter = new MessageAdapter(this);
        mContentRv.setAdapter(mAdapter);
    }

    /**
     * refresh chooses between replace and append. For example, a refresh returning 7 items resets
     * mCurrentPage to 1, ends the refresh and marks no more data, while a load-more returning 10
     * bumps mCurrentPage and ends loading normally.
     */
    private void getMessageList(final RefreshLayout refreshLayout, final boolean refresh, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        ApiRequest.post(ApiUrls.MESSAGE_LIST, params).execute(new HttpCallback<BaseResponse<PageBean<SystemMessageBean>>>() {
            @Override
            public void onResponse(BaseResponse<PageBean<SystemMessageBean>> response, int id) {
                if (isFinishing())
                    return;
                if (response != null && response.m_istatus == 1) {
                    if (response.m_object != null) {
                        if (response.m_object.data != null) {
                            int count = response.m_object.data.size();
                            if (refresh) {
                                mCurrentPage = 1;
                                mMessageBeans.clear();
                                mMessageBeans.addAll(response.m_object.data);
                                mAdapter.updateData(mMessageBeans);
                                // An empty first page turns pull-to-refresh off on the shared
                                // layout.
                                if (mMessageBeans.size() > 0)
                                    mRefreshLayout.setEnableRefresh(true);
                                else
                                    mRefreshLayout.setEnableRefresh(false);
                                refreshLayout.finishRefresh();
                                // Load-more is switched on only when a full page of 10 came back.
                                if (count >= 10) {
                                    refreshLayout.setEnableLoadMore(true);
                                }
                            } else {
                                mCurrentPage++;
                                mMessageBeans.addAll(response.m_object.data);
                                mAdapter.updateData(mMessageBeans);
                                if (count >= 10) {
                                    refreshLayout.finishLoadMore();
                                }
                            }
                            // Fewer than 10 items marks the end in either mode, and for load-more
                            // this also closes its indicator.
                            if (count < 10) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            // Every failure path shows a toast and closes whichever indicator was
                            // started, leaving the list as it was.
                            ToastUtils.show(getApplicationContext(), R.string.system_error);
                            if (refresh)
                                refreshLayout.finishRefresh();
                            else
                                refreshLayout.finishLoadMore();
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), R.string.system_error);
                        if (refresh)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadMore();
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.system_error);
                    if (refresh)
                        refreshLayout.finishRefresh();
                    else
                        refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void delAllMessage() {
        ApiRequest.post(ApiUrls.DELETE_ALL, null).execute(new HttpCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response, int id) {
                // The local list is emptied only after the server confirms the delete.
                if (response != null && response.m_istatus == 1){
                    ToastUtils.show(R.string.delete_success);
                    mCurrentPage = 1;
                    mMessageBeans.clear();
                    mAdapter.updateData(mMessageBeans);
                }
            }
        });
    }

    @OnClick(R.id.right_text)
    public void onClick(View view) {
        // The view binding attaches this handler to right_text only.
        if (view.getId() == R.id.right_text)
            delAllMessage();
    }
}
