/*
 * Abstract Runnable for network requests: makeRequest queues it on ThreadPoolManager, and run
 * reports the network state to the BaseHandler first. Subclasses supply handleRequest, which run
 * calls only when wifi is connected.
 */
package com.yk2020.common.http;

import android.content.Context;

import com.yk2020.common.handler.BaseHandler;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.NetworkUtil;

public abstract class BaseTask implements Runnable {

    private Context mContext;
    private BaseHandler mBaseHandler;

    public BaseTask(Context context, BaseHandler baseHandler) {
        this.mContext = context;
        this.mBaseHandler = baseHandler;
    }

    @Override
    public void run() {
        if (NetworkUtil.isWifiConnected(mContext)) { //判断wifi是否连接状态
            mBaseHandler.sendEmptyMessage(BaseHandler.NETWORK_AVAILABLE_WIFI);
            Logger.d(BaseTask.class.getName(), "wifi is connected.");
            handleRequest(mBaseHandler);
        } else if (NetworkUtil.isNetworkConnected(mContext)) { //判断是否启动网络
            // On mobile data or no network the request is never made; the handler only shows a
            // dialog.
            mBaseHandler.sendEmptyMessage(BaseHandler.NETWORK_AVAILABLE_3G);
        } else {
            mBaseHandler.sendEmptyMessage(BaseHandler.NETWORK_UNAVAILABLE);
        }
    }

    public void makeRequest() {
        // 保存异步任务
        ThreadPoolManager.getInstance().addAsyncTask(this);
    }

    public abstract void handleRequest(BaseHandler baseHandler);
}
