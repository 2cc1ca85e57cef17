/*
 * Gson helpers sharing one Gson instance: getBean parses one object, and getList parses a JSON
 * array through its array class into a resizable list.
 */
package com.yk2020.rbtuser.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: Gson 解析工具类
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T getBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> getList(String json, Class<T[]> cls) {
        T[] array = gson.fromJson(json, cls);
        // A null result, as from an empty input, gives an empty list instead of null; copying into
        // an ArrayList makes the list resizable, unlike Arrays.asList alone.
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }
}
