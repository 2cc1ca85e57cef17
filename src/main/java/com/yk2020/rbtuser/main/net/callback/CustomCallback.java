/*
 * Turns a raw response string into either a success or a failure callback. onResponse parses the
 * body with Gson as a CommonRsltBean, and only a code of "200" together with success true reaches
 * onSuccess, which gets the result element as text. Anything else, including a body that cannot be
 * parsed, reaches onFailure, which by default toasts the bean's message. Transport errors go to
 * onError instead, which logs and toasts a fixed network message, so subclasses mainly implement
 * onSuccess.
 */
package com.yk2020.rbtuser.main.net.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Description: 解析接口通用外层，code为200且success时回调onSuccess(result)，否则onFailure
 */
public abstract class CustomCallback<T> extends StringCallback {

    /**
     * Subclass's simple name, so onError's log line names the concrete callback.
     */
    protected final String TAG = getClass().getSimpleName();

    public abstract void onSuccess(String result);

    public void onFailure(CommonRsltBean rsltBean) {
        UIUtils.showToast(rsltBean.getMessage());
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Logger.e(TAG, "网络请求失败：" + e);
        UIUtils.showToast("网络异常，请检查您的网络！");
    }

    @Override
    public void onResponse(String response, int id) {
        CommonRsltBean rsltBean;
        try {
            // Malformed JSON throws and is turned into null here; Gson also returns null for an
            // empty body, so both cases take the failure path below with the message 获取结果异常.
            rsltBean = new Gson().fromJson(response, CommonRsltBean.class);
        } catch (Exception e) {
            rsltBean = null;
        }
        if (rsltBean == null) {
            rsltBean = new CommonRsltBean();
            rsltBean.setMessage("获取结果异常");
            onFailure(rsltBean);
            return;
        }
        // The code is compared as a string; a missing code fails this check because equals on null
        // is false.
        if ("200".equals(rsltBean.getCode()) && rsltBean.isSuccess()) {
            JsonElement result = rsltBean.getResult();
            // A missing or JSON-null result gives onSuccess(null). A primitive is unwrapped, so a
            // string result arrives as ok rather than "ok" with quotes. Objects and arrays arrive
            // as their JSON text for the subclass to parse.
            if (result == null || result.isJsonNull()) {
                onSuccess(null);
            } else if (result.isJsonPrimitive()) {
                onSuccess(result.getAsString());
            } else {
                onSuccess(result.toString());
            }
        } else {
            onFailure(rsltBean);
        }
    }
}
