/*
 * Wraps the rows of MyUrineRoutineData records; getRows returns null when nothing filled it.
 */
package com.yk2020.rbtuser.aio.bean;

import java.util.List;

public class MyUrineRoutineResult {
    private List<MyUrineRoutineData> rows;

    public List<MyUrineRoutineData> getRows() {
        return rows;
    }
}
