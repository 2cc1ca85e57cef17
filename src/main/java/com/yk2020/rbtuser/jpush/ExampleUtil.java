/*
 * Static helpers for checking an alias string and network connectivity; the private constructor
 * blocks instantiation.
 */
package com.yk2020.rbtuser.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 极光推送的别名校验与网络状态工具
 */
public final class ExampleUtil {

    // 别名只能是字母、数字、下划线、汉字及 @!#$&*+=.|
    private static final Pattern ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    private ExampleUtil() {
    }

    // 校验别名是否合法（不超过40字节）
    public static boolean isValidTagAndAlias(String s) {
        // Both the pattern and the byte limit must pass; a Chinese character takes 3 bytes in
        // UTF-8, so 13 of them (39 bytes) pass and 14 (42 bytes) fail.
        return s != null && ALIAS.matcher(s).matches()
                && s.getBytes(java.nio.charset.StandardCharsets.UTF_8).length <= 40;
    }

    // 当前是否有可用网络
    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
