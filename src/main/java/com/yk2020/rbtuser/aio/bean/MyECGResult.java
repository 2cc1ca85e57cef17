/*
 * Wraps the rows of MyECGData records; getRows returns null when nothing filled it.
 */
package com.yk2020.rbtuser.aio.bean;

import java.util.List;

public class MyECGResult {
    private List<MyECGData> rows;

    public List<MyECGData> getRows() {
        return rows;
    }
}
