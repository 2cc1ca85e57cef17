/*
 * Offers post and get methods that each take a RequestVo and return an Object.
 */
package com.yk2020.common.http;

import com.yk2020.common.model.RequestVo;

public class AsyncOkHttpTools {

    public Object post(RequestVo requestVo) {
        return null;
    }

    public Object get(RequestVo requestVo) {
        return null;
    }
}
