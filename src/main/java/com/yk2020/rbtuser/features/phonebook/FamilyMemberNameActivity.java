/*
 * Edits a family member's name. It prefills the edit box with the member_name extra. Save returns
 * the typed text and cancel returns the original, both under setName with result code 0.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.rbtuser.R;

public class FamilyMemberNameActivity extends BaseActivity {
    private String mMemberName;//接收过来的姓名

    private TextView mBack;

    private TextView mSave;

    private EditText mFamilyName;

    private Intent mIntent;

    private String familyName;

    /**
     * 0 is numerically the same value as Activity.RESULT_CANCELED.
     */
    private int resultCode = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //接收传递过来的姓名
        Intent intent = getIntent();
        mMemberName = intent.getStringExtra("member_name");

        initView();
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.tv_cancel);
        mBack.setOnClickListener(this);
        mSave = (TextView) findViewById(R.id.tv_save);
        mSave.setOnClickListener(this);
        mFamilyName = (EditText) findViewById(R.id.et_name);
        //显示穿过来的数据,及对方姓名
        mFamilyName.setText(mMemberName);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_content_family_name;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                mIntent = new Intent();
                //传递过来的姓名是什么，就传递回去什么
                mIntent.putExtra("setName", mMemberName);
                setResult(resultCode, mIntent);
                finish();
                break;
            case R.id.tv_save:
                mIntent = new Intent();
                // No trimming or empty check is done, so saving an empty box returns an empty
                // string.
                mIntent.putExtra("setName", mFamilyName.getText().toString());
                setResult(resultCode, mIntent);
                finish();
                break;
            default:
                break;
        }
    }

}
