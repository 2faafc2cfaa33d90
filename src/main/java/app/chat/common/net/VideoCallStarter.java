/*
 * Keeps a target user id and the caller's role from the constructor. start() posts them to the
 * video-call path, then toasts call_placed or call_refused on the main thread according to the
 * reply's status. start() can be called again and repeats the same request.
 */
package app.chat.common.net;

import android.content.Context;

import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.net.HttpCallback;
import com.zalralin.chat.qiyuan.R;

import java.util.HashMap;
import java.util.Map;

import ip.locate.ApiRequest;
import ip.locate.ToastUtils;

/**
 * Asks the server to place a video call to a user and shows whether it was placed or refused.
 * The call itself (camera, stream, call screen) belongs to the video service, which is not part
 * of this code: the nickname and picture that screen would show are not used here.
 */
public class VideoCallStarter {

    private final Context mContext;
    private final boolean mIsActor;
    private final int mUserId;

    public VideoCallStarter(Context context, boolean isActor, int userId, String nickName, String handImg) {
        mContext = context;
        mIsActor = isActor;
        mUserId = userId;
    }

    public void start() {
        Map<String, String> params = new HashMap<>();
        params.put("coverLinkUserId", String.valueOf(mUserId));
        // The role flag is sent as "1" or "0", next to the target's id.
        params.put("isActor", mIsActor ? "1" : "0");
        ApiRequest.post(ApiUrls.VIDEO_CALL, params).execute(new HttpCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response, int id) {
                // A null reply counts as refused, as does any m_istatus other than 1. A failed
                // request goes to HttpCallback.onError instead, so it shows no toast.
                boolean placed = response != null && response.m_istatus == 1;
                // Uses the context given at construction, not the application's.
                ToastUtils.show(mContext, placed ? R.string.call_placed : R.string.call_refused);
            }
        });
    }
}
