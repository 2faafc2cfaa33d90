/*
 * Shows another user's profile, fetched by the id passed in the "actor_id" extra, and lets the
 * viewer message, video-call, follow, share, report or block that user. onContentAdded reads the
 * id and calls getActorInfo. Its callback stores the result in mActorInfoBean and fills every
 * profile view. The click handlers and the overflow menu all read that stored bean, so until a
 * fetch succeeds the message and call buttons do nothing and the menu button retries the fetch.
 * Messaging, calling and following are refused when the viewer's sex from getUserSex equals the
 * profile's t_sex, and the menu gets an extra share entry when getUserRole is 1.
 */
package com.zalralin.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalralin.chat.base.AppManager;
import com.zalralin.chat.base.BaseActivity;
import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.bean.ActorInfoBean;
import com.zalralin.chat.bean.ChargeBean;
import com.zalralin.chat.bean.ChatUserInfo;
import com.zalralin.chat.bean.CoverUrlBean;
import com.zalralin.chat.bean.InfoRoomBean;
import com.zalralin.chat.bean.LabelBean;
import com.zalralin.chat.dialog.ListDialog;
import com.zalralin.chat.qiyuan.R;

import com.zalralin.chat.constant.ApiUrls;
import app.chat.common.helper.ImageLoader;
import com.zalralin.chat.helper.LocalStore;
import app.chat.common.net.BlockUserCallback;
import app.chat.common.net.FollowUserCallback;
import com.zalralin.chat.net.HttpCallback;
import app.chat.common.net.VideoCallStarter;
import ip.locate.ApiRequest;
import ip.locate.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.head_iv)
    ImageView mHeadIv;
    @BindView(R.id.nick_tv)
    TextView mNickTv;
    @BindView(R.id.gender_iv)
    ImageView mGenderIv;
    @BindView(R.id.online_tv)
    TextView mOnlineTv;
    @BindView(R.id.offline_tv)
    TextView mOfflineTv;
    @BindView(R.id.sign_tv)
    TextView mSignTv;
    @BindView(R.id.id_tv)
    TextView mIdTv;
    @BindView(R.id.age_tv)
    TextView mAgeTv;
    @BindView(R.id.city_tv)
    TextView mCityTv;
    @BindView(R.id.high_tv)
    TextView mHighTv;
    @BindView(R.id.weight_tv)
    TextView mWeightTv;
    @BindView(R.id.star_tv)
    TextView mStarTv;
    @BindView(R.id.job_tv)
    TextView mJobTv;

    /**
     * Last successfully fetched profile; null until getActorInfo gets a success response. It is
     * replaced only on success, never cleared.
     */
    private ActorInfoBean<CoverUrlBean, LabelBean, ChargeBean, InfoRoomBean> mActorInfoBean;
    /**
     * Id of the viewed user, reused for every request and for the launched chat, call and report
     * screens.
     */
    private int mActorId;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_user_info_layout);
    }

    @Override
    protected void onContentAdded() {
        // Turns the title bar's right button into the overflow-menu trigger, a black dots icon,
        // and hides the header divider line.
        mRightTv.setTextColor(getResources().getColor(R.color.black_333333));
        mRightTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dian_black, 0);
        mRightTv.setVisibility(View.VISIBLE);
        mHeadLineV.setVisibility(View.GONE);

        // A missing extra falls back to 0, and the fetch is still sent with that id.
        mActorId = getIntent().getIntExtra("actor_id", 0);
        getActorInfo(mActorId);
    }

    @OnClick({R.id.send_message_fl,
            R.id.send_video_fl,
            R.id.right_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_message_fl: {
                if (mActorInfoBean == null) {
                    return;
                }
                // getUserSex folds its value so that it can be compared directly with the
                // profile's t_sex. Equal values block the action with a toast.
                if (getUserSex() == mActorInfoBean.t_sex) {
                    ToastUtils.showToast(getApplicationContext(), R.string.sex_can_not_communicate);
                    return;
                }
                ChatNewActivity.startChatActivity(this, mActorId, mActorInfoBean.t_nickName, mActorInfoBean.t_handImg);
                break;
            }
            case R.id.send_video_fl: {
                if (mActorInfoBean == null) {
                    return;
                }
                if (getUserSex() == mActorInfoBean.t_sex) {
                    ToastUtils.showToast(getApplicationContext(), R.string.sex_can_not_communicate);
                    return;
                }
                // The second argument is true only when the profile's t_role is 1.
                new VideoCallStarter(this, mActorInfoBean.t_role == 1, mActorId, mActorInfoBean.t_nickName,
                        mActorInfoBean.t_handImg).start();
                break;
            }
            case R.id.right_text: {
                // A tap before the profile has loaded re-requests it instead of opening a menu,
                // because every menu action needs mActorInfoBean.
                if (mActorInfoBean == null) {
                    getActorInfo(mActorId);
                    return;
                }
                // The follow state is read once when the menu is built, so the first item reads
                // unfollow or follow as of this moment.
                final boolean isFollow = mActorInfoBean.isFollow == 1;
                // Role 1 users get four items (follow, share, report, blacklist), others get three
                // without share. The handler below maps both layouts onto the same four cases.
                new ListDialog.Builder(UserInfoActivity.this).setItems(
                        getUserRole() == 1 ?
                                new String[]{isFollow ? "取消关注" : "关注", "分享", "举报", "加入黑名单"} :
                                new String[]{isFollow ? "取消关注" : "关注", "举报", "加入黑名单"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without the share entry, later items map one index further
                                if (getUserRole() != 1) {
                                    // Example: a non-role-1 user taps index 1 (report). It becomes
                                    // 2, which is the report case. Index 2 (blacklist) becomes 3,
                                    // and index 0 (follow) is left alone.
                                    if (which > 0) {
                                        which = which + 1;
                                    }
                                }
                                switch (which) {
                                    case 0: {
                                        focus();
                                        break;
                                    }
                                    // Reached only for role 1 users, since the index shift skips 1
                                    // for everyone else.
                                    case 1: {
                                        Intent intent = new Intent(UserInfoActivity.this, InviteActivity.class);
                                        startActivity(intent);
                                        break;
                                    }
                                    case 2: {
                                        Intent intent = new Intent(UserInfoActivity.this, ReportActivity.class);
                                        intent.putExtra("actor_id", mActorId);
                                        startActivity(intent);
                                        break;
                                    }
                                    case 3: {
                                        showAddBlack();
                                        break;
                                    }
                                }
                            }
                        }).show();
                break;
            }
        }
    }

    /**
     * Asks for confirmation, then sends a block request for mActorId. The dialog is dismissed
     * inside the block result callback, so it stays open until the request answers, and cancel
     * just closes it.
     */
    private void showAddBlack() {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.black_alert), mActorInfoBean.t_nickName))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        new BlockUserCallback() {
                            @Override
                            public void onBlockResult(BaseResponse response, boolean isBlack) {
                                ToastUtils.toast(R.string.black_add_ok);
                                dialog.dismiss();
                            }
                        }.block(mActorId, true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Toggles the follow state by requesting the opposite of the current isFollow flag. It is only
     * called from the menu, which already requires a loaded mActorInfoBean.
     */
    private void focus() {
        if (getUserSex() == mActorInfoBean.t_sex) {
            ToastUtils.showToast(this, R.string.sex_can_not_communicate);
            return;
        }
        final boolean isFollow = mActorInfoBean.isFollow == 1;
        new FollowUserCallback() {
            @Override
            public void onFollowResult(BaseResponse response, boolean follow) {
                // Keeps the base callback's handling, then mirrors the new state into the local
                // bean so the next menu shows the right follow or unfollow label without a
                // refetch.
                super.onFollowResult(response, follow);
                mActorInfoBean.isFollow = follow ? 1 : 0;
            }
        }.follow(mActorId, !isFollow);
    }

    /**
     * Posts the user id as "coverUserId" and, on a success response, stores the profile and
     * renders it into the bound views.
     */
    private void getActorInfo(int actorId) {
        Map<String, String> map = new HashMap<>();
        map.put("coverUserId", String.valueOf(actorId));
        ApiRequest.post(ApiUrls.ACTOR_INFO, map)
                .execute(new HttpCallback<BaseResponse<ActorInfoBean<CoverUrlBean, LabelBean, ChargeBean, InfoRoomBean>>>() {

                    @Override
                    public void onResponse(BaseResponse<ActorInfoBean<CoverUrlBean, LabelBean,
                            ChargeBean, InfoRoomBean>> response, int id) {
                        // The response can arrive after the screen is closed. Returning early
                        // avoids touching views of a finishing activity.
                        if (isFinishing()) {
                            return;
                        }
                        // Only status 1 with a non-null object is handled. Any other response is
                        // silently ignored, leaving the views and mActorInfoBean as they were.
                        if (response != null && response.m_istatus == 1) {
                            ActorInfoBean<CoverUrlBean, LabelBean, ChargeBean, InfoRoomBean>
                                    actor = response.m_object;
                            if (actor != null) {
                                mActorInfoBean = actor;

                                if (!TextUtils.isEmpty(actor.t_handImg)) {
                                    ImageLoader.loadImage(UserInfoActivity.this,
                                            actor.t_handImg, mHeadIv);
                                } else {
                                    mHeadIv.setImageResource(R.drawable.default_head_img);
                                }

                                mNickTv.setText(actor.t_nickName);
                                // A t_sex of 0 shows the female icon, and any other value shows
                                // the male icon.
                                if (actor.t_sex == 0) {
                                    mGenderIv.setImageResource(R.drawable.female_user);
                                } else {
                                    mGenderIv.setImageResource(R.drawable.male_user);
                                }
                                // A t_onLine of 0 shows the online label, and any other value
                                // shows the offline one. Exactly one of the two is visible.
                                if (actor.t_onLine == 0) {
                                    mOnlineTv.setVisibility(View.VISIBLE);
                                    mOfflineTv.setVisibility(View.GONE);
                                } else {
                                    mOfflineTv.setVisibility(View.VISIBLE);
                                    mOnlineTv.setVisibility(View.GONE);
                                }

                                if (!TextUtils.isEmpty(actor.t_autograph)) {
                                    mSignTv.setText(actor.t_autograph);
                                } else {
                                    mSignTv.setText(getString(R.string.lazy));
                                }

                                String id_str = getString(R.string.id_one) + actor.t_idcard;
                                mIdTv.setText(id_str);

                                String age_str;
                                // Numeric fields count as missing when they are 0 or below.
                                // Example: t_age 25 gives age_one + "25" + age_des, while t_age 0
                                // gives age_one + no_des.
                                if (actor.t_age > 0) {
                                    age_str = getString(R.string.age_one) + actor.t_age
                                            + getString(R.string.age_des);
                                    mAgeTv.setText(age_str);
                                } else {
                                    age_str = getString(R.string.age_one) + getString(R.string.no_des);
                                    mAgeTv.setText(age_str);
                                }

                                String city_str;
                                // Text fields use the same pattern: an empty or null value is
                                // replaced by the no_des placeholder after the label prefix.
                                if (!TextUtils.isEmpty(actor.t_city)) {
                                    city_str = getString(R.string.city_one) + actor.t_city;
                                    mCityTv.setText(city_str);
                                } else {
                                    city_str = getString(R.string.city_one) + getString(R.string.no_des);
                                    mCityTv.setText(city_str);
                                }

                                String high_str;
                                if (actor.t_height > 0) {
                                    high_str = getString(R.string.high_one) + actor.t_height
                                            + getString(R.string.high_des);
                                    mHighTv.setText(high_str);
                                } else {
                                    high_str = getString(R.string.high_one) + getString(R.string.no_des);
                                    mHighTv.setText(high_str);
                                }

                                String weight_str;
                                if (actor.t_weight > 0) {
                                    weight_str = getString(R.string.weight_one) + actor.t_weight
                                            + getString(R.string.body_des);
                                    mWeightTv.setText(weight_str);
                                } else {
                                    weight_str = getString(R.string.weight_one) + getString(R.string.no_des);
                                    mWeightTv.setText(weight_str);
                                }

                                String star_str;
                                if (!TextUtils.isEmpty(actor.t_constellation)) {
                                    star_str = getString(R.string.star_one) + actor.t_constellation;
                                    mStarTv.setText(star_str);
                                } else {
                                    star_str = getString(R.string.star_one) + getString(R.string.no_des);
                                    mStarTv.setText(star_str);
                                }

                                String job_str;
                                if (!TextUtils.isEmpty(actor.t_vocation)) {
                                    job_str = getString(R.string.job_one) + actor.t_vocation;
                                    mJobTv.setText(job_str);
                                } else {
                                    job_str = getString(R.string.job_one) + getString(R.string.no_des);
                                    mJobTv.setText(job_str);
                                }

                                // The menu button stays visible whether or not the profile is
                                // followed, since the menu also offers unfollow.
                                mRightTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Returns the current user's sex, preferring the in-memory user info from AppManager and
     * falling back to LocalStore. A value of 2 is turned into 0 before it is returned. With no
     * AppManager instance it returns 0.
     */
    @Override
    public int getUserSex() {
        if (AppManager.getInstance() != null) {
            ChatUserInfo userInfo = AppManager.getInstance().getUserInfo();
            if (userInfo != null) {
                int sex = userInfo.t_sex;
                if (sex == 2) {
                    sex = 0;
                }
                return sex;
            } else {
                int sex = LocalStore.getUserInfo(getApplicationContext()).t_sex;
                if (sex == 2) {
                    sex = 0;
                }
                return sex;
            }
        }
        return 0;
    }

    @Override
    public int getUserRole() {
        if (AppManager.getInstance() != null) {
            ChatUserInfo userInfo = AppManager.getInstance().getUserInfo();
            if (userInfo != null) {
                return userInfo.t_role;
            } else {
                return LocalStore.getUserInfo(getApplicationContext()).t_role;
            }
        }
        return 0;
    }

    /**
     * Starts ActorInfoOneActivity with the given id under the "actor_id" extra.
     */
    public static void startUserActivity(Context context, int actorId) {
        Intent intent = new Intent(context, ActorInfoOneActivity.class);
        intent.putExtra("actor_id", actorId);
        context.startActivity(intent);
    }

}
