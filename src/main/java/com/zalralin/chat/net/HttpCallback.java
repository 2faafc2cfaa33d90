/*
 * Base callback for ApiRequest. ApiRequest calls parseNetworkResponse on a worker thread, then
 * calls onResponse or onError on the main thread.
 */
package com.zalralin.chat.net;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import ip.locate.LogUtils;
import okhttp3.Call;

/**
 * Parses the body with fastjson into the type argument that the subclass gives, for example
 * new HttpCallback&lt;BaseResponse&lt;PageBean&lt;SystemMessageBean&gt;&gt;&gt;() {...}. A body that does not
 * parse goes to onError, which logs it unless the subclass does more.
 */
public abstract class HttpCallback<T> extends Callback<T> {

    @Override
    public T parseNetworkResponse(String body, int id) {
        // Reads T from the declared superclass of the concrete subclass. This needs that subclass
        // to name HttpCallback with a concrete type argument directly, as an anonymous new
        // HttpCallback<X>() {} does.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return JSON.parseObject(body, type);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Subclasses that must react to failures override this and call super to keep the log
        // line, as UpdateChecker does.
        LogUtils.log("request failed: " + e);
    }
}
