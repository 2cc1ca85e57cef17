/*
 * Wraps the rows of MyOxygenData records; getRows returns null when nothing filled it.
 */
package com.yk2020.rbtuser.aio.bean;

import java.util.List;

public class MyOxygenResult {
    private List<MyOxygenData> rows;

    public List<MyOxygenData> getRows() {
        return rows;
    }
}
