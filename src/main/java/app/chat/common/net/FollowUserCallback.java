/*
 * Sends a follow or unfollow request through ApiRequest.post and hands every parsed reply to
 * onFollowResult on the main thread. That method toasts by default, and subclasses may override it
 * to update their own views.
 */
package app.chat.common.net;

import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.net.HttpCallback;
import com.zalralin.chat.qiyuan.R;

import java.util.HashMap;
import java.util.Map;

import ip.locate.ApiRequest;
import ip.locate.ToastUtils;

/**
 * Follows or unfollows a user. onFollowResult gets the state the user is in afterwards: the
 * requested one when the server accepted it, the old one when not.
 */
public class FollowUserCallback {

    public void follow(int userId, final boolean follow) {
        Map<String, String> params = new HashMap<>();
        params.put("coverFollowUserId", String.valueOf(userId));
        params.put("follow", follow ? "1" : "0");
        ApiRequest.post(ApiUrls.FOLLOW, params).execute(new HttpCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response, int id) {
                // Example: follow(7, true) answered with m_istatus 0 calls onFollowResult with
                // false, the state the user was already in. A network failure never gets here.
                onFollowResult(response, isAccepted(response) ? follow : !follow);
            }
        });
    }

    public void onFollowResult(BaseResponse response, boolean follow) {
        if (!isAccepted(response)) {
            // A null or rejected reply shows system_error, whatever the flag.
            ToastUtils.toast(R.string.system_error);
        } else {
            ToastUtils.toast(follow ? R.string.follow_ok : R.string.unfollow_ok);
        }
    }

    /**
     * Shared by follow and onFollowResult so both agree on success: a non-null reply with
     * m_istatus 1.
     */
    private static boolean isAccepted(BaseResponse response) {
        return response != null && response.m_istatus == 1;
    }
}
