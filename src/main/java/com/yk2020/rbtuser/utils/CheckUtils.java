/*
 * Validates a password against its confirmation, showing a toast with the reason and returning
 * false at the first failed check.
 */
package com.yk2020.rbtuser.utils;

import android.text.TextUtils;

/**
 * Description: 输入校验工具类
 */
public class CheckUtils {

    /**
     * 校验密码及确认密码，不通过时提示原因
     */
    public static boolean passwordIsGood(String password, String confirm) {
        // A null or empty value in either field fails first, so the equals below never sees null.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
            UIUtils.showToast("密码不能为空");
            return false;
        }
        if (!password.equals(confirm)) {
            UIUtils.showToast("两次输入的密码不一致");
            return false;
        }
        return true;
    }
}
