/*
 * An Android Handler that turns network-state message codes into user dialogs and keeps a request
 * description and a typed data callback. BaseTask posts one of the three network codes before
 * doing its work. Wifi is accepted silently, mobile data prompts the user to turn wifi on, and no
 * network shows an unavailable notice. Any other code goes to Handler's default handling.
 */
package com.yk2020.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.yk2020.common.R;
import com.yk2020.common.model.RequestVo;
import com.yk2020.common.util.CommonUtil;

/**
 * Handler that reports the network state to the user and carries the
 * request and its data callback.
 */
public class BaseHandler extends Handler {
    // 网络WIFI连接正常
    public static final int NETWORK_AVAILABLE_WIFI = 1;
    // 网络wap连接正常
    public static final int NETWORK_AVAILABLE_3G   = 2;
    // 网络不正常
    public static final int NETWORK_UNAVAILABLE    = 3;

    public static final int SHOW_PROGRESS_DIALOG   = 4;

    public static final int DISMISS_PROGRESS_DIALOG = 5;

    protected RequestVo mRequestVo;
    protected DataCallback<?> mDataCallback;
    protected Context mContext;

    /**
     * 回调接口定义
     *
     * @param <T>
     *            类型参数
     */
    public interface DataCallback<T> {
        /**
         * 网络请求数据获取方法
         *
         * @param data
         * @param isSuccess
         */
        public void processData(T data, boolean isSuccess);
    }

    /**
     * Callback and request both stay null until setCallback and setRequestVo are called.
     */
    public BaseHandler(Context aContext) {
        this(aContext, null, null);
    }

    /**
     * super() binds the handler to the calling thread's Looper, so it must be built on a thread
     * that has one, usually the main thread, where the dialogs are then shown.
     */
    public BaseHandler(Context aContext, DataCallback<?> aDataCallback, RequestVo aRequestVo) {
        super();
        this.mContext = aContext;
        this.mDataCallback = aDataCallback;
        this.mRequestVo = aRequestVo;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Wifi needs no user action; BaseTask itself goes on to run the request.
            case NETWORK_AVAILABLE_WIFI:
                break;
            case NETWORK_AVAILABLE_3G:
                CommonUtil.showInfoDialog(mContext, getString(R.string.please_turn_wifi_on));
                break;
            case NETWORK_UNAVAILABLE:
                CommonUtil.showInfoDialog(mContext, getString(R.string.network_unavailable));
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Resolves text through mContext, so the mobile and unavailable branches fail if the context
     * is null.
     */
    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    public void setCallback(DataCallback<?> dataCallback) {
        this.mDataCallback = dataCallback;
    }

    public DataCallback<?> getCallback() {
        return mDataCallback;
    }

    public void setRequestVo(RequestVo aRequestVo) {
        this.mRequestVo = aRequestVo;
    }

    public RequestVo getRequestVo() {
        return mRequestVo;
    }

}
