/*
 * Edits a family member's phone number. It prefills the box from the memberPhone extra. Save
 * returns the typed text and cancel returns the received number, both under setNum with result
 * code 5. The strNum extra is read but only logged.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;

public class FamilyMemberNumActivity extends BaseActivity {

    /**
     * Comes from the strNum extra and is used only in the log line in onCreate.
     */
    private String phoneStrNum;

    private String mPhoneNum;

    private TextView mBack;

    private TextView mSave;

    private EditText mFamilyNum;

    private String memberPhone;//接收电话的参数

    /**
     * Result code 5 identifies a phone-number result.
     */
    private int resultCode = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_family_num);
        Intent intent = getIntent();
        phoneStrNum = intent.getStringExtra("strNum");
        memberPhone = intent.getStringExtra("memberPhone");
        Logger.i("str=========3", phoneStrNum);
        initView();
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.tv_cancel);
        mBack.setOnClickListener(this);
        mSave = (TextView) findViewById(R.id.tv_save);
        mSave.setOnClickListener(this);
        mFamilyNum = (EditText) findViewById(R.id.et_num);
        mFamilyNum.setText(memberPhone);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                Intent mIntent = new Intent();
                // Cancel echoes the number as received, which is null if the caller sent none.
                mIntent.putExtra("setNum", memberPhone);
                setResult(resultCode, mIntent);
                finish();
                break;
            case R.id.tv_save:
                returnPhoneNum();
                break;
            default:
                break;
        }
    }

    //返回输入的手机号
    private void returnPhoneNum() {
        // Kept in a field, while the extra below reads the box again; both give the same text
        // because nothing runs in between.
        mPhoneNum = mFamilyNum.getText().toString();
        Intent mIntent = new Intent();
        // No format check is made, so any typed text, including an empty one, goes back.
        mIntent.putExtra("setNum", mFamilyNum.getText().toString());
        setResult(resultCode, mIntent);
        finish();
    }
}
