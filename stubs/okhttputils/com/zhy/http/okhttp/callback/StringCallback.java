/*
 * Stand-in for the okhttputils library, which no package registry serves: see Callback.
 */
package com.zhy.http.okhttp.callback;

/**
 * Hands the response body on as it came.
 */
public abstract class StringCallback extends Callback<String> {

    /**
     * okhttputils passes an okhttp Response here; this stub gets the body already read.
     */
    @Override
    public String parseNetworkResponse(String body, int id) {
        return body;
    }
}
