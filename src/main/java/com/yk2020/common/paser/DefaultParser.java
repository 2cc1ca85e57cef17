/*
 * Parser that ignores its input and returns null for every JSON string.
 */
package com.yk2020.common.paser;

import org.json.JSONException;

public class DefaultParser<T> extends BaseParser<T> {

    @Override
    public T parseJSON(String rawJson) throws JSONException {
        return null;


    }
}
