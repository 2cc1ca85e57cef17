/*
 * Holds the inputs of one request (a context, a numeric URL id, a URL string and key/value request
 * data) plus a parser, which getPaser creates on its first call and reuses after that.
 */
package com.yk2020.common.model;

import android.content.Context;

import com.yk2020.common.paser.BaseParser;
import com.yk2020.common.paser.DefaultParser;

import java.util.HashMap;

public class RequestVo {

    public Context context;
    public int urlId;
    public String rulString;
    public HashMap<String, String> requestDataMap;

    private BaseParser<?> jsonParser;


    /**
     * 如果外部调用没有设置Parser的话，设置默认parsre
     */
    public BaseParser<?> getPaser() {
        if (jsonParser == null) {
            jsonParser = new DefaultParser<Object>();
        }
        return jsonParser;
    }
}
