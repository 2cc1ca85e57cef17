/*
 * Shows a loading dialog over the current activity for the duration of one request. onBefore adds
 * the dialog, onAfter dismisses it, and mDialog carries it from one call to the other, so one
 * instance serves one request at a time.
 */
package com.yk2020.rbtuser.main.net.callback;

import android.app.Activity;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.rbtuser.main.weiget.dialog.LoadingDialog;

import okhttp3.Request;

/**
 * Description: 请求时显示加载框的回调
 */
public abstract class LoadingDialogCallback<T> extends CustomCallback<T> {

    private LoadingDialog mDialog;

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        Activity activity = ActivityManager.getInstance().currentActivity();
        // Without a live activity no dialog is shown; mDialog then stays null and onAfter only
        // clears it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        mDialog = new LoadingDialog();
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
        // has saved its state.
        activity.getFragmentManager().beginTransaction().add(mDialog, "loadingDialog").commitAllowingStateLoss();
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        if (mDialog != null && mDialog.getFragmentManager() != null) { // 界面已关闭时对话框已随之销毁
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = null;
    }
}
