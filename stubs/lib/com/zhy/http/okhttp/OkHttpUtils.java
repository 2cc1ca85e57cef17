// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp), written from the app's own callers:
// get()/post() builders handing on to OkHttp 3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /** GET: the params go in the query. */
    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder(false);
    }

    /** POST: the params are sent form-encoded. */
    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder(true);
    }
}
