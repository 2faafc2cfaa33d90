/*
 * Lists the current user's own posts in pages, with pull-to-refresh and load-more, and a title-bar
 * camera button that opens PostActiveActivity. Refresh and load-more both go through
 * getActiveList. The page number and the accumulated list live in mCurrentPage and mActiveBeans,
 * and each response hands the whole list back to the adapter. A page with fewer than 10 items
 * marks the end of the data.
 */
package com.zalralin.chat.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalralin.chat.base.BaseActivity;
import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.bean.ActiveBean;
import com.zalralin.chat.bean.ActiveFileBean;
import com.zalralin.chat.bean.PageBean;
import com.zalralin.chat.qiyuan.R;

import app.chat.common.adapter.ActiveAdapter;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.net.HttpCallback;
import ip.locate.ApiRequest;
import ip.locate.DensityUtils;
import ip.locate.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSelfActiveActivity extends BaseActivity {

    @BindView(R.id.content_rv)
    RecyclerView mContentRv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Last page loaded successfully. It is reset to 1 on refresh and increased only after a
     * successful load-more, so a failed load-more retries the same next page.
     */
    private int mCurrentPage = 1;
    /**
     * All items loaded so far across pages. The adapter is given this list after every successful
     * response.
     */
    private List<ActiveBean<ActiveFileBean>> mActiveBeans = new ArrayList<>();
    private ActiveAdapter mAdapter;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_user_self_active_layout);
    }

    @Override
    protected void onContentAdded() {
        setTitle(R.string.my_active);
        initRecycler();
        // The initial load is a refresh of page 1 driven through the same layout the listeners
        // use.
        getActiveList(mRefreshLayout, true, 1);
    }

    private void initRecycler() {
        // Turns the title bar's right button into a camera icon with a 15dp right margin.
        mRightTv.setBackgroundResource(R.drawable.active_camera);
        mRightTv.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) mRightTv.getLayoutParams()).rightMargin =
                DensityUtils.dp2px(getApplicationContext(), 15.0F);

        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostActiveActivity.class);
                startActivity(intent);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getActiveList(refreshlayout, true, 1);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Requests the page after the last one loaded successfully, e.g. page 3 when
                // mCurrentPage is 2.
                getActiveList(refreshlayout, false, mCurrentPage + 1);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mContentRv.setLayoutManager(manager);
        mAdapter = new ActiveAdapter(this);
        mContentRv.setAdapter(mAdapter);
    }

    /**
     * Fetches one page, replacing the list when isRefresh is true and appending to it otherwise,
     * then stops the matching refresh or load-more animation. Every failure branch shows a system
     * error toast and still finishes the animation so the spinner does not hang.
     */
    private void getActiveList(final RefreshLayout refreshlayout, final boolean isRefresh, final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        ApiRequest.post(ApiUrls.SELF_ACTIVE_LIST, map)
                .execute(new HttpCallback<BaseResponse<PageBean<ActiveBean<ActiveFileBean>>>>() {

                    @Override
                    public void onResponse(BaseResponse<PageBean<ActiveBean<ActiveFileBean>>> response, int id) {
                        // Drops responses that arrive after the screen is closing.
                        if (isFinishing()) {
                            return;
                        }
                        if (response != null && response.m_istatus == 1) {
                            PageBean<ActiveBean<ActiveFileBean>> pageBean = response.m_object;
                            if (pageBean != null) {
                                List<ActiveBean<ActiveFileBean>> list = pageBean.data;
                                if (list != null) {
                                    int count = list.size();
                                    if (isRefresh) {
                                        mCurrentPage = 1;
                                        mActiveBeans.clear();
                                        mActiveBeans.addAll(list);
                                        mAdapter.loadData(mActiveBeans);
                                        // An empty first page disables pull-to-refresh.
                                        if (mActiveBeans.size() > 0) {
                                            mRefreshLayout.setEnableRefresh(true);
                                        } else {
                                            mRefreshLayout.setEnableRefresh(false);
                                        }
                                        refreshlayout.finishRefresh();
                                        // Load-more is switched on only after a full page of 10 or
                                        // more items has come back on refresh.
                                        if (count >= 10) {
                                            refreshlayout.setEnableLoadMore(true);
                                        }
                                    } else {
                                        // The page counter advances only here, after the page's
                                        // data has arrived.
                                        mCurrentPage = mCurrentPage + 1;
                                        mActiveBeans.addAll(list);
                                        mAdapter.loadData(mActiveBeans);
                                        if (count >= 10) {
                                            refreshlayout.finishLoadMore();
                                        }
                                    }
                                    // A short page means there is nothing more to load
                                    if (count < 10) {
                                        // Example: refresh returns 10 items, so load-more is
                                        // enabled. Page 2 then returns 4 items, so mCurrentPage
                                        // becomes 2 and the footer switches to no-more-data.
                                        refreshlayout.finishLoadMoreWithNoMoreData();
                                    }
                                } else {
                                    ToastUtils.showToast(getApplicationContext(), R.string.system_error);
                                    if (isRefresh) {
                                        refreshlayout.finishRefresh();
                                    } else {
                                        refreshlayout.finishLoadMore();
                                    }
                                }
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.system_error);
                                if (isRefresh) {
                                    refreshlayout.finishRefresh();
                                } else {
                                    refreshlayout.finishLoadMore();
                                }
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.system_error);
                            if (isRefresh) {
                                refreshlayout.finishRefresh();
                            } else {
                                refreshlayout.finishLoadMore();
                            }
                        }
                    }
                });
    }

}
