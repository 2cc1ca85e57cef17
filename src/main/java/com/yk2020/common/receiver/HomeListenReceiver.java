/*
 * Listens for the system broadcast that closes system dialogs, and ends the whole process when its
 * reason extra reports a Home key press. Other reasons (recent apps, lock, assist) are only
 * logged. The static register method creates a receiver, keeps it in a static field and registers
 * it with the given context for that one action. The unregister method removes that stored
 * instance, so it has an effect only after a register call.
 */
package com.yk2020.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yk2020.common.logger.Logger;

public class HomeListenReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "HomeListenReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LOCK="lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST="assist";
    private static HomeListenReceiver mHomeKeyReceiver = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(LOG_TAG, "onReceive: action: " + action);
        // Only this action is handled. The reason extra then picks the branch, and a null or
        // unknown reason matches none of them, so it is only logged above.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Logger.i(LOG_TAG, "reason: " + reason);

            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                // 短按Home键
                Logger.i(LOG_TAG, "homekey");
                // Ends the JVM with status 0 instead of finishing an activity, so every activity
                // and all in-memory state of the process go away at once.
                System.exit(0);

            }
            else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason))
            {
                // 长按Home键 或者 activity切换键
                Logger.i(LOG_TAG, "long press home key or activity switch");

            }
            else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason))
            {
                // 锁屏
                Logger.i(LOG_TAG, "lock");

            }
            else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason))
            {
                Logger.i(LOG_TAG, "assist");

            }
        }
    }

    public static void registerHomeKeyReceiver(Context context) {
        Logger.i(LOG_TAG, "registerHomeKeyReceiver");
        // Each call replaces the stored instance, so unregisterHomeKeyReceiver can remove only the
        // receiver from the latest call.
        mHomeKeyReceiver = new HomeListenReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        context.registerReceiver(mHomeKeyReceiver,homeFilter);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        Logger.i(LOG_TAG, "unregisterHomeKeyReceiver");
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
}
