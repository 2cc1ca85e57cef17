/*
 * Shows the settings menu: back closes it, three rows open the account security, help and about
 * screens, and the exit button asks for confirmation before logging out. Logging out clears saved
 * preferences and RbtUserApp.ALL_TOKEN, opens the login screen, disconnects EtmrtsService and
 * finishes MainActivity and then a further activity through ActivityManager. The layout is set in
 * onCreate, so getContentViewId returns 0.
 */
package com.yk2020.rbtuser.main.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevo.etmrts.service.EtmrtsService;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.LoginActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.utils.SharedPreferencesUtils;

public class MoblieSettingActivity extends BaseActivity {
    private TextView mSafe;
    private TextView mHelp;
    private TextView mAbout;
    private Button mExit;
    private Button mBack;
    /**
     * Shared by every branch of onClick and by the dialog's confirm callback; each branch replaces
     * it before use.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    private void initView() {
        mBack =(Button) findViewById(R.id.main_back);

        //账户安全
        mSafe = (TextView) findViewById(R.id.tv_safe);
         //帮助与反馈
        mHelp = (TextView) findViewById(R.id.tv_help);
        //关于我们
        mAbout = (TextView) findViewById(R.id.tv_about);
        //退出
        mExit = (Button) findViewById(R.id.bt_exit);
        //监听
        mBack.setOnClickListener(this);

        // This screen itself is the click listener for all five views; onClick tells them apart by
        // id.
        mSafe.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            //返回按钮
            case R.id.main_back:
                finish();
                break;
            //账户安全跳转
            case R.id.tv_safe:

                intent = new Intent();
                intent.setClass(this,AccountSafeActivity.class);
                startActivity(intent);

                break;
            //帮助与反馈跳转
            case R.id.tv_help:
                intent = new Intent();
                intent.setClass(this,HelpActivity.class);
                startActivity(intent);
                break;
            //关于我们跳转
            case R.id.tv_about:
                // The application context only names the target class here; startActivity is still
                // called on this activity.
                intent = new Intent(getApplicationContext(),AboutActivity.class);
                startActivity(intent);
                break;
            //退出并跳转到登陆界面
            case R.id.bt_exit:
                // The dialog is built on ActivityManager's current activity; the cancel button has
                // no listener, so it only closes the dialog.
                new AlertDialog.Builder(ActivityManager.getInstance().currentActivity())
                        .setMessage("确定退出吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //清除登录保存的信息
                                SharedPreferencesUtils.clear(getApplicationContext());
                                RbtUserApp.ALL_TOKEN =null;
                                intent = new Intent();
                                intent.setClass(ActivityManager.getInstance().currentActivity(),LoginActivity.class);
                                startActivity(intent);

                                // After the login screen starts, the service connection is dropped
                                // and MainActivity is finished, then the no-argument
                                // finishActivity call runs last.
                                EtmrtsService.disconnect();
                                ActivityManager.getInstance().finishActivity(MainActivity.class);
                                ActivityManager.getInstance().finishActivity();
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
            default:
                break;
        }
    }
}
