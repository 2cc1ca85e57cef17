/*
 * Static logging helpers that add a common tag to every logcat entry, plus an append-only log file
 * held in one lazily created static File. saveLog and getLogFile create the file on first use. It
 * goes to app external storage when that is mounted and to the internal files directory otherwise.
 * removeLogFile deletes the file and clears the reference, so the next call creates it again. All
 * three file methods share mLogFile and are synchronized on the class.
 */
package com.yk2020.common.logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class Logger {

    private static final boolean DEBUG        = true;
    private static final String  COMMON_TAG   = "horizon_rbt";
    private static final String  logFileName  = "userEvent.log";
    private static File          mLogFile;
    public static int            MIN_FILE_SIZE = 10;
    private static String        newLineChar  = "\n";

    /**
     * The one-argument i, d and w append "--->" to the tag. Two-argument forms keep the common tag
     * and prefix the message, e.g. d("Net","up") logs "Net-->up" under horizon_rbt.
     */
    public static void i(String msg) {
         Log.i(COMMON_TAG + "--->", msg);
    }

    public static void i(String tag, String msg) {
        Log.i(COMMON_TAG, tag + "-->" + msg);
    }

    public static void d(String msg) {
        Log.d(COMMON_TAG + "--->", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(COMMON_TAG, tag + "-->" + msg);
    }

    public static void w(String msg) {
        Log.w(COMMON_TAG + "--->", msg);
    }

    public static void w(String tag, String msg) {
        Log.w(COMMON_TAG, tag + "-->" + msg);
    }

    public static void e(String msg) {
        Log.e(COMMON_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(COMMON_TAG, tag + "-->" + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(COMMON_TAG, tag + "-->" + msg, tr);
    }

    /**
     * info信息写入文件
     *
     * @param context
     * @param info    内容
     */
    public static synchronized void saveLog(Context context, String info) {

        // Lazy creation needs a Context, which is why each saveLog call takes one.
        if (mLogFile == null) {
            mLogFile = createLogFile(context, logFileName);
        }

        parseToGMTTimestemp(System.currentTimeMillis());
        // canWrite is false when the file could not be created, so such calls write nothing.
        if (mLogFile != null && mLogFile.canWrite()) {
            // Append mode adds info to the end exactly as given.
            try (FileWriter fw = new FileWriter(mLogFile, true)) { // 写入出错时也关闭文件
                fw.write(info);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static File createLogFile(Context mContext, String fileName) {
        File logFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logFile = new File(mContext.getExternalFilesDir(null), fileName);
        }
        // No external storage: use the internal files directory
        if (logFile == null) {
            logFile = new File(mContext.getFilesDir(), fileName);
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                // After a failed create, tries the internal files directory if it is writable. The
                // returned File may still not exist, which saveLog catches through canWrite.
                if (mContext.getFilesDir().canWrite()) {
                    logFile = new File(mContext.getFilesDir() + File.separator + fileName);
                }
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }
        return logFile;
    }

    public static synchronized File getLogFile(Context context) {
        if (mLogFile == null) {
            mLogFile = createLogFile(context, logFileName);
        }
        return mLogFile;
    }

    /**
     * mLogFile is cleared after the delete attempt so that getLogFile or saveLog creates a fresh
     * file next time.
     */
    public static synchronized void removeLogFile() {
        try {
            if (mLogFile != null && mLogFile.exists()) {
                mLogFile.delete();
                mLogFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtracts the zone's raw offset, which ignores daylight saving, e.g. with an offset of
     * 28,800,000 ms the input 1,000,000,000 gives 971,200,000.
     */
    private static long parseToGMTTimestemp(long timestemp) {
        TimeZone zone = Calendar.getInstance().getTimeZone();
        int offset = zone.getRawOffset();
        long t = timestemp - offset;
        return t;
    }
}
