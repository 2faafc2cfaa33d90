/*
 * Connects UserInfoActivity to its layout through ButterKnife. The constructor looks up each
 * required view by id, assigns it to the activity's field and routes clicks on the message, video
 * and menu buttons to target.onClick. unbind reverses all of this and must run at most once per
 * binding.
 */
package com.zalralin.chat.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalralin.chat.qiyuan.R;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  /**
   * The three click-bound views are kept so that unbind can detach their listeners.
   */
  private View sendMessageView;

  private View sendVideoView;

  private View rightTextView;

  @UiThread
  public UserInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the inflated layout or has a
    // different type, so a layout change fails at bind time rather than later.
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.head_iv, "field 'mHeadIv'", ImageView.class);
    target.mNickTv = Utils.findRequiredViewAsType(source, R.id.nick_tv, "field 'mNickTv'", TextView.class);
    target.mGenderIv = Utils.findRequiredViewAsType(source, R.id.gender_iv, "field 'mGenderIv'", ImageView.class);
    target.mOnlineTv = Utils.findRequiredViewAsType(source, R.id.online_tv, "field 'mOnlineTv'", TextView.class);
    target.mOfflineTv = Utils.findRequiredViewAsType(source, R.id.offline_tv, "field 'mOfflineTv'", TextView.class);
    target.mSignTv = Utils.findRequiredViewAsType(source, R.id.sign_tv, "field 'mSignTv'", TextView.class);
    target.mIdTv = Utils.findRequiredViewAsType(source, R.id.id_tv, "field 'mIdTv'", TextView.class);
    target.mAgeTv = Utils.findRequiredViewAsType(source, R.id.age_tv, "field 'mAgeTv'", TextView.class);
    target.mCityTv = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'mCityTv'", TextView.class);
    target.mHighTv = Utils.findRequiredViewAsType(source, R.id.high_tv, "field 'mHighTv'", TextView.class);
    target.mWeightTv = Utils.findRequiredViewAsType(source, R.id.weight_tv, "field 'mWeightTv'", TextView.class);
    target.mStarTv = Utils.findRequiredViewAsType(source, R.id.star_tv, "field 'mStarTv'", TextView.class);
    target.mJobTv = Utils.findRequiredViewAsType(source, R.id.job_tv, "field 'mJobTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_message_fl, "method 'onClick'");
    sendMessageView = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so a double tap does not start two
    // chats, calls or menus.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_video_fl, "method 'onClick'");
    sendVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_text, "method 'onClick'");
    rightTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeadIv = null;
    target.mNickTv = null;
    target.mGenderIv = null;
    target.mOnlineTv = null;
    target.mOfflineTv = null;
    target.mSignTv = null;
    target.mIdTv = null;
    target.mAgeTv = null;
    target.mCityTv = null;
    target.mHighTv = null;
    target.mWeightTv = null;
    target.mStarTv = null;
    target.mJobTv = null;

    // Listeners are removed as well as references, so the anonymous listeners no longer hold the
    // activity after unbinding.
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    sendVideoView.setOnClickListener(null);
    sendVideoView = null;
    rightTextView.setOnClickListener(null);
    rightTextView = null;

    this.target = null;
  }
}
