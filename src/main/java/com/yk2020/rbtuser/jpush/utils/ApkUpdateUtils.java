/*
 * Queues an APK download with Android's DownloadManager and returns the download id so the caller
 * can track or query it later.
 */
package com.yk2020.rbtuser.jpush.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 通过系统下载服务下载新版本安装包
 */
public class ApkUpdateUtils {

    public static long download(Context context, String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the app's own external Downloads folder and is named after title, so
        // title "v2" gives v2.apk.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, title + ".apk");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with the id; the system service runs the download and keeps a
        // notification after it completes.
        return dm.enqueue(request);
    }
}
