/*
 * Plain, serializable holder of a year, a 1-based month and a day of the month, which toString
 * formats as zero-padded yyyy-MM-dd.
 */
package com.yk2020.rbtuser.main.weiget.calendar;

import java.io.Serializable;
import java.util.Locale;

/**
 * 日历中的一天
 */
public class CustomDate implements Serializable {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * yyyy-MM-dd, 即提交预约时的期望就诊日期
     */
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII; for example, year 7, month 3, day 9 gives 0007-03-09.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
