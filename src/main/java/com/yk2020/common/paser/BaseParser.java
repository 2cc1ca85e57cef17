/*
 * Contract for turning a raw JSON string into a result of type T.
 */
package com.yk2020.common.paser;

import org.json.JSONException;

public abstract class BaseParser<T> {

    public abstract T parseJSON(String rawJson) throws JSONException;
}
