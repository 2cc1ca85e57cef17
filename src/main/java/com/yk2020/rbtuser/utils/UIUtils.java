/*
 * Shows short toasts from any thread: directly when on the main thread, and otherwise by posting
 * to a main-looper handler. The one-argument form uses RbtUserApp's context.
 */
package com.yk2020.rbtuser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yk2020.rbtuser.main.RbtUserApp;

/**
 * Description: UI 工具类
 */
public class UIUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        showToast(RbtUserApp.getContext(), msg);
    }

    public static void showToast(final Context context, final String msg) {
        // The direct path is taken only on the main thread; every other thread posts to the
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
