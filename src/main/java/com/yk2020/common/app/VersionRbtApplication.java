/*
 * Keeps the running Application in a static field set in onCreate; getApplication returns null
 * until then.
 */
package com.yk2020.common.app;

import android.app.Application;

/**
 * Description: Application 基类
 */
public class VersionRbtApplication extends Application {

    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }
}
