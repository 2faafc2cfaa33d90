/*
 * Builds one immutable OkHttp Request per instance and runs it on a shared client. get and post
 * both merge the params with the user id through withUser and build the URL through resolve.
 * execute enqueues the call, parses the body on OkHttp's thread with the callback's
 * parseNetworkResponse, and posts onResponse or onError to the main looper. A network failure, a
 * non-2xx status or a parse exception each end in a single onError, and a success ends in a single
 * onResponse.
 */
package ip.locate;

import android.os.Handler;
import android.os.Looper;

import com.zalralin.chat.base.AppManager;
import com.zalralin.chat.constant.AppConfig;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request: get sends the params as the query, post as a form. A url without a scheme is
 * a path of the app's own server: it is resolved against AppConfig.hostAddress and carries the
 * signed-in user's t_id as userId. The callback runs on the main thread.
 */
public class ApiRequest {

    /**
     * The setting: when this system property holds a base URL, its scheme, host and port replace
     * those of every URL requested, so that the app's fixed hosts reach that server instead.
     */
    public static final String SERVER_PROPERTY = "chat.server";

    /**
     * One client for every request, so connections and the dispatcher's threads are reused. The
     * test base reaches this field by reflection to wait for running calls.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private final Request mRequest;

    private ApiRequest(Request request) {
        mRequest = request;
    }

    public static ApiRequest get(String url, Map<String, String> params) {
        HttpUrl.Builder builder = resolve(url).newBuilder();
        // withUser returns a new map, so the caller's params never gain the added userId.
        for (Map.Entry<String, String> entry : withUser(url, params).entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new ApiRequest(new Request.Builder().url(builder.build()).build());
    }

    public static ApiRequest post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : withUser(url, params).entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return new ApiRequest(new Request.Builder().url(resolve(url)).post(form.build()).build());
    }

    private static boolean isAppPath(String url) {
        // Any string containing :// counts as absolute; everything else, such as app/follow.html,
        // is a path of the app's server.
        return !url.contains("://");
    }

    /**
     * Example: post("app/follow.html", {follow=1}) with signed-in t_id 42 sends follow=1 and
     * userId=42. A userId in params is replaced by the signed-in id, and null params send userId
     * alone.
     */
    private static Map<String, String> withUser(String url, Map<String, String> params) {
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (isAppPath(url)) {
            all.put("userId", String.valueOf(AppManager.getInstance().getUserInfo().t_id));
        }
        return all;
    }

    private static HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.get(isAppPath(url) ? AppConfig.hostAddress + url : url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public <T> void execute(final Callback<T> callback) {
        // Bound to the main looper whatever thread execute is called from, so callbacks always
        // land on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sClient.newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it takes the same path as a
                        // network failure.
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    // Parsing runs on OkHttp's worker thread; the id given to the callback is
                    // always 0.
                    final T result = callback.parseNetworkResponse(response.body().string(), 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    deliverError(call, e);
                } finally {
                    // Runs in every case, releasing the connection even when parsing has thrown.
                    response.close();
                }
            }

            // Also posted to the main looper, so onError runs on the same thread as onResponse.
            private void deliverError(final Call call, final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }
        });
    }
}
