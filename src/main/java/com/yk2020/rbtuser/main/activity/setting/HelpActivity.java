/*
 * Shows the help and feedback screen with a text box and a submit label in the title bar; tapping
 * the label shows a success toast and closes the screen.
 */
package com.yk2020.rbtuser.main.activity.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.utils.UIUtils;

public class HelpActivity extends UserBaseActivity implements View.OnClickListener {
    TextView mMainRight;
    EditText mReturnMsg;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_help;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "帮助与反馈";
    }
    @Override
    protected void iniView() {
        super.iniView();
        mMainRight = (TextView) findViewById(R.id.main_right);
        mReturnMsg = (EditText) findViewById(R.id.help_return_msg);

        //顶部右侧提交
        mMainRight.setText("提交");
        //设置点击监听器
        mMainRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UIUtils.showToast("提交成功");
        finish();
    }
}
