/*
 * Stores values as strings in one private preferences file: put saves an object's toString, get
 * reads a string with a default, and clear empties the file.
 */
package com.yk2020.rbtuser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: SharedPreferences 工具类，存取字符串
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "rbtuser_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        // Putting null removes the key. apply writes to disk in the background, but a read right
        // after already sees the new value.
        getSp(context).edit().putString(key, object == null ? null : object.toString()).apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // defaultObject must be a String or null, or the cast throws ClassCastException.
        return getSp(context).getString(key, (String) defaultObject);
    }

    public static void clear(Context context) {
        getSp(context).edit().clear().apply();
    }
}
