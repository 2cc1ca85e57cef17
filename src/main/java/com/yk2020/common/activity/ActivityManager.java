/*
 * Tracks live Activities in a list used as a stack, where the last added entry is the top.
 * Activities add and remove themselves (BaseActivity does this in onCreate and onDestroy). The
 * finish methods take entries off the list and call finish on them. All list access goes through
 * synchronized methods on one lazily created instance.
 */
package com.yk2020.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Activity 栈管理
 */
public class ActivityManager {

    /**
     * Created on the first getInstance call; the synchronized getter stops two threads from
     * building two instances.
     */
    private static ActivityManager instance;
    private final List<Activity> activityStack = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前（最后加入）的Activity
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    public synchronized int getActivityCount() {
        return activityStack.size();
    }

    /**
     * 结束当前Activity
     */
    public synchronized void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Loops over a copy because entries are removed from the real list inside the loop; only
        // exact class matches are finished, not subclasses.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Cleared after the loop, so later removeActivity calls from each onDestroy find nothing
        // left to remove.
        activityStack.clear();
    }
}
