/*
 * Application entry point that holds login and session values in public static fields shared
 * across the app. onCreate sets up a single global image loader and starts two background
 * services. It also exposes itself and its context through static getters. getOptions builds
 * display options that reuse one drawable for the loading, empty and failed image states.
 */
package com.yk2020.rbtuser.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calvevo.etmrts.service.EtmrtsService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yk2020.common.app.VersionRbtApplication;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;

public class RbtUserApp extends VersionRbtApplication {
    public  static  String AccessToken=null;
    public  static  String MemberId =null;
    public static RbtUserApp mInstance = null;
    public static int IS_UGENT;
    public static String RBT_CLIENT_ID = null;
    private static Context mContext;
    public  static String TELNUM = "";
    public  static String PSD = "";
    public  static String CLIENT_ID_MY  ="YOUR_CLIENT_ID";
    public  static String ALL_TOKEN = "";
    public  static String MY_MOBILE = "";
    public  static String GROUPSN = "";
    public  static String USER_ID;
    public  static int AUTHORITY = 3;
    public  static String VIP_MOBILE ;
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext= this;
        // Priority is NORM_PRIORITY - 2, that is 5 - 2 = 3. Only one size per image URI is kept in
        // memory, and disc cache files are named by the MD5 of the URI. LIFO loads the most
        // recently queued image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY-2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Both services are started on every process launch, after the image loader is ready.
        startService(new Intent(RbtUserApp.this, EtmrtsService.class));
        Intent rbtService = new Intent(this, VersionRbtUsrService.class);
        this.startService(rbtService);
    }
    public static Context getContext() {
        return mContext;
    }

    private  DisplayImageOptions myOptions;

    /**
     * Builds a new options object on each call and also stores it in myOptions. RGB_565 uses 2
     * bytes per pixel instead of 4, and the images are cached in memory and on disc.
     */
    public DisplayImageOptions getOptions(int defaultBg) {
        myOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultBg)
                .showImageForEmptyUri(defaultBg)
                .showImageOnFail(defaultBg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return myOptions;
    }

    public static   RbtUserApp getInstance() {
        return mInstance;
    }

}
