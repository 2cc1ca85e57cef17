/*
 * Base Activity that registers itself with ActivityManager on create and removes itself on
 * destroy. It sets its layout only when a non-zero id is given, and subscribes to the default
 * EventBus only when the subclass opts in.
 */
package com.yk2020.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * Description: Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        if (getContentViewId() != 0) {
            setContentView(getContentViewId());
        }
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // registerEventBus must return the same value here as it did in onCreate; the isRegistered
        // check means unregister runs only for a subscribed object.
        if (registerEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 布局id，为0时由子类自己setContentView
     */
    protected abstract int getContentViewId();

    /**
     * 放fragment的容器id
     */
    protected abstract int getFragmentContentId();

    /**
     * 是否注册EventBus
     */
    protected boolean registerEventBus() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
