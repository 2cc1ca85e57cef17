/*
 * Wraps the rows of MyBloodData records; getRows returns null when nothing filled it.
 */
package com.yk2020.rbtuser.aio.bean;

import java.util.List;

public class MyBloodHealthResult {
    private List<MyBloodData> rows;

    public List<MyBloodData> getRows() {
        return rows;
    }
}
