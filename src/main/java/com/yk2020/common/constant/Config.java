/*
 * Holds app-wide constants: the server host, the request base URL built by appending a service
 * path to it, and the external storage root path.
 */
package com.yk2020.common.constant;

import android.os.Environment;

/**
 * 配置文件，用于统一配置常用的资源路径
 */
public final class Config {
    /**
     * 服务器地址
     */
    public static final String    HOST      = "http://192.168.5.51:7001";

    /**
     * 请求地址根路径
     */
    public static final String    BASE_URL  = HOST + "/pdaservice";

    public static final String    CACHE_DIR = null;

    public static final String    BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
