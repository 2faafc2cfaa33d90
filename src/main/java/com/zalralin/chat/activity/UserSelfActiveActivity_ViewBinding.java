/*
 * Connects UserSelfActiveActivity's list and refresh layout fields to their views through
 * ButterKnife, and unbind clears them again. No click listeners are bound here.
 */
package com.zalralin.chat.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalralin.chat.qiyuan.R;

public class UserSelfActiveActivity_ViewBinding<T extends UserSelfActiveActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserSelfActiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or has the wrong type.
    target.mContentRv = Utils.findRequiredViewAsType(source, R.id.content_rv, "field 'mContentRv'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentRv = null;
    target.mRefreshLayout = null;

    this.target = null;
  }
}
