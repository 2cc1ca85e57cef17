/*
 * Formats parts of the current local time and date as strings using android.text.format.Time, and
 * reports whether the device is set to a 12- or 24-hour clock. Each method reads the clock on its
 * own, so two calls made around a second or midnight boundary can disagree.
 */
package com.yk2020.common.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

public class DateUtils {


    public enum DateFormatType {
        MIDDLE_BAR, BOTTOM_BAR, TEXT, SPLASH
    }

    public enum HourMode {
        MODE_12, MODE_24
    }

    public static String getNowTimeStamp() {
        Time mNowTime = new Time();
        mNowTime.setToNow(); // 获取当前时间

        // Fields are joined with no padding or separator, so 9:05:07 gives "_957". Different times
        // can give the same text: 1:23:04 and 12:03:04 both give "_1234".
        return "_" + String.valueOf(mNowTime.hour) + String.valueOf(mNowTime.minute) + String.valueOf(mNowTime.second);
    }

    public static String getNowTime() {
        Time mNowTime = new Time();
        mNowTime.setToNow(); // 获取当前时间

        StringBuilder sb = new StringBuilder();
        // No zero padding is added, so 8:05:03 becomes "8:5:3".
        sb.append(String.valueOf(mNowTime.hour));
        sb.append(":");
        sb.append(String.valueOf(mNowTime.minute));
        sb.append(":");
        sb.append(String.valueOf(mNowTime.second));

        return sb.toString();
    }

    public static String getMonth() {
        Time mNowTime = new Time();
        mNowTime.setToNow(); // 获取当前时间

        // Time.month counts from 0, hence the +1: a month index of 2 gives "3月".
        return String.valueOf(mNowTime.month + 1) + "月";
    }

    public static String getNowDate(DateFormatType formatType) {
        StringBuilder sb = new StringBuilder();
        Time mNowTime = new Time();
        mNowTime.setToNow(); // 获取当前时间

        // Every branch adds 1 to the 0-based month and pads nothing. The three separator formats
        // also end with the separator: for year Y, month index 2 and day 7, MIDDLE_BAR gives
        // "Y-3-7-", while TEXT gives "Y年3月7日". A null formatType throws NullPointerException at
        // this switch.
        switch (formatType) {
            case MIDDLE_BAR:
                sb.append(String.valueOf(mNowTime.year));
                sb.append("-");
                sb.append(String.valueOf(mNowTime.month + 1));
                sb.append("-");
                sb.append(String.valueOf(mNowTime.monthDay));
                sb.append("-");
                break;

            case BOTTOM_BAR:
                sb.append(String.valueOf(mNowTime.year));
                sb.append("_");
                sb.append(String.valueOf(mNowTime.month + 1));
                sb.append("_");
                sb.append(String.valueOf(mNowTime.monthDay));
                sb.append("_");
                break;

            case TEXT:
                sb.append(String.valueOf(mNowTime.year));
                sb.append("年");
                sb.append(String.valueOf(mNowTime.month + 1));
                sb.append("月");
                sb.append(String.valueOf(mNowTime.monthDay));
                sb.append("日");
                break;

            case SPLASH:
                sb.append(String.valueOf(mNowTime.year));
                sb.append("/");
                sb.append(String.valueOf(mNowTime.month + 1));
                sb.append("/");
                sb.append(String.valueOf(mNowTime.monthDay));
                sb.append("/");
                break;

            default:
                break;
        }

        return sb.toString();
    }

    /**
     * Maps the result of DateFormat.is24HourFormat for this context onto HourMode.
     */
    public static HourMode getHourModeOfDevice(Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return HourMode.MODE_24;
        }

        return HourMode.MODE_12;
    }
}
