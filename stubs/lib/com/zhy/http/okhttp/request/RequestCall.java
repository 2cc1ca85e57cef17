// Stand-in for okhttputils' RequestCall, written from the app's own callers: execute(Callback) runs the
// request asynchronously on OkHttp 3 and calls back onBefore, onResponse or onError, then onAfter, all on
// the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // onBefore is posted to the main looper, so it runs only after execute has returned,
        // whereas the library calls it directly inside execute.
        main.post(() -> callback.onBefore(request, 0));
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(main, callback, call, new IOException("Canceled!"));
                    } else if (!response.isSuccessful()) {
                        fail(main, callback, call, new IOException("request failed , response code is : " + response.code()));
                    } else {
                        final Object result = callback.parseNetworkResponse(response, 0);
                        main.post(() -> {
                            callback.onResponse(result, 0);
                            callback.onAfter(0);
                        });
                    }
                } catch (Exception e) {
                    fail(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler main, final Callback callback, final Call call, final Exception e) {
        main.post(() -> {
            callback.onError(call, e, 0);
            callback.onAfter(0);
        });
    }
}
