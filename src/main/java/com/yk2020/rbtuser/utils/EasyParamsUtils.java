/*
 * Maps family role codes "0" to "7" to Chinese display names, from 爷爷 to 孙女; null and any other
 * code give 其他.
 */
package com.yk2020.rbtuser.utils;

/**
 * Description: 参数转显示文字
 */
public class EasyParamsUtils {

    /**
     * 家庭角色
     */
    public static String getRoleString(String role) {
        if (role == null) {
            return "其他";
        }
        // Codes match only as exact strings, so "01" or a padded value falls through to the
        // default.
        switch (role) {
            case "0":
                return "爷爷";
            case "1":
                return "奶奶";
            case "2":
                return "爸爸";
            case "3":
                return "妈妈";
            case "4":
                return "儿子";
            case "5":
                return "女儿";
            case "6":
                return "孙子";
            case "7":
                return "孙女";
            default:
                return "其他";
        }
    }
}
