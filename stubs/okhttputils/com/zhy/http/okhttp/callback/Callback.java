/*
 * Stand-in for the okhttputils library, which no package registry serves: only the callback
 * types that the app calls. The HTTP work itself is okhttp's, driven by ip.locate.ApiRequest.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Receives one request's outcome on the main thread: onResponse with the parsed body, or onError
 * when the request failed, the server answered with an error status, or the body did not parse.
 */
public abstract class Callback<T> {

    /**
     * Turns the response body into T. Runs off the main thread; whatever it throws goes to onError.
     */
    public abstract T parseNetworkResponse(String body, int id) throws Exception;

    /**
     * Unlike okhttputils' Callback, this stub has no onBefore, onAfter or inProgress hooks.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
