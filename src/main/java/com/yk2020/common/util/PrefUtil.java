/*
 * Process-wide holder for one SharedPreferences file, opened in private mode, with a method that
 * stores the login token under the key sessionId.
 */
package com.yk2020.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static PrefUtil mPreferencesUtils;
    private static String PREF_TAG = "preference_tag";
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private PrefUtil(Context context) {
        mContext = context;

        this.mSharedPreferences = mContext.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is kept for the life of the process, and contexts passed later are ignored.
     */
    public synchronized static PrefUtil getInstance(Context context) {
        if (mPreferencesUtils == null) {
            mPreferencesUtils = new PrefUtil(context);
        }
        return mPreferencesUtils;
    }
    public void saveLoginToken(String value) {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("sessionId", value);
            // commit writes to disk before returning and reports success as a boolean, which this
            // method does not check.
            editor.commit();
        }
    }
}
