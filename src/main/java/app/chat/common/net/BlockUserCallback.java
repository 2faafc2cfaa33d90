/*
 * Sends a block or unblock request through ApiRequest.post. A successful reply reaches the
 * subclass's onBlockResult on the main thread, together with the flag that was requested.
 */
package app.chat.common.net;

import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import ip.locate.ApiRequest;

/**
 * Puts a user on the blacklist or takes them off; onBlockResult runs once the server accepts.
 */
public abstract class BlockUserCallback {

    public void block(int userId, final boolean black) {
        Map<String, String> params = new HashMap<>();
        params.put("coverUserId", String.valueOf(userId));
        // true is sent as "1", false as "0".
        params.put("black", black ? "1" : "0");
        ApiRequest.post(ApiUrls.BLOCK, params).execute(new HttpCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response, int id) {
                // A null reply or any m_istatus other than 1 stops here, and a network failure
                // only reaches HttpCallback's logging onError. In both cases the subclass hears
                // nothing.
                if (response != null && response.m_istatus == 1) {
                    onBlockResult(response, black);
                }
            }
        });
    }

    public abstract void onBlockResult(BaseResponse response, boolean black);
}
