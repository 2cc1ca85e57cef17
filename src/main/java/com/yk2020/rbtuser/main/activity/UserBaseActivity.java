/*
 * Base for user screens that runs iniView, iniData and iniListener in that order after
 * BaseActivity's onCreate, so subclass data and listener hooks run after the views are found.
 * iniView sets the main_title text from getTitleText, and the back key closes the screen when
 * exactly one fragment is on the back stack.
 */
package com.yk2020.rbtuser.main.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.rbtuser.R;

public abstract class UserBaseActivity extends BaseActivity {

    TextView mTvTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        iniView();
        iniData();
        iniListener();
    }


    protected void iniView() {
        mTvTitle = (TextView) findViewById(R.id.main_title);
        // The title keeps its layout text when getTitleText returns an empty string.
        if (!getTitleText().isEmpty() && !"".equals(getTitleText())) {
            mTvTitle.setText(getTitleText());
        }
    }

    protected abstract String getTitleText();

    protected void iniData() {

    }

    protected void iniListener() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // With a back press and exactly one back stack entry, the activity finishes and true is
        // returned; any other key or count goes to BaseActivity.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finishActivity(null);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * 关闭当前界面
     */
    public void finishActivity(View view) {
        // The View parameter matches the signature that android:onClick handlers need; the back
        // key passes null.
        finish();
    }
}
