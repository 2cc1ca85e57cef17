/*
 * Reads the active network from the system ConnectivityManager and reduces it to wifi, mobile or
 * none; isNetConnect turns that code into a yes/no availability answer.
 */
package com.calvevo.etmrts.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_NONE = -1;
    private static final int NETWORK_MOBILE = 0;

    /**
     * Returns 1 for connected wifi and 0 for connected mobile. It returns -1 when there is no
     * active or connected network, and for any other connected type, such as ethernet.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                return NETWORK_WIFI;/*WIFI连接*/
            } else if (networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                return NETWORK_MOBILE;/*MOBILE连接*/
            }
        } else {
            return NETWORK_NONE;/*未连接网络*/
        }
        return NETWORK_NONE;
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetConnect(Context ctx) {
        // Only wifi and mobile count as connected here; every other code reports false.
        int netType = getNetWorkState(ctx);
        switch (netType) {
            case NETWORK_NONE:
                return false;
            case NETWORK_MOBILE:
                return true;
            case NETWORK_WIFI:
                return true;
            default:
                return false;
        }
    }
}
