/*
 * Edits a family member's password with a confirmation box. Both boxes are prefilled with the
 * received password. Save returns the confirmed value only if CheckUtils.passwordIsGood accepts
 * the pair. Cancel returns a different result code and no data, which lets the caller tell the two
 * apart.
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
import com.yk2020.rbtuser.utils.CheckUtils;

public class FamilyMemberPassWordActivity extends BaseActivity {

    private TextView mBack;

    private TextView mSave;

    private EditText mFamilyPassWord;

    private EditText mFamilyConfirmPassWord;

    /**
     * Result code 6 means a successful save; cancel sends 7 instead.
     */
    private int resultCode = 6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_family_password);
        initView();
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.tv_cancel);
        mBack.setOnClickListener(this);
        mSave = (TextView) findViewById(R.id.tv_save);
        mSave.setOnClickListener(this);
        mFamilyPassWord = (EditText) findViewById(R.id.et_password);
        mFamilyConfirmPassWord = (EditText) findViewById(R.id.et_confirm_password);

        //接收传递过来的数据
        mFamilyPassWord.setText(getIntent().getStringExtra("password"));
        // Prefilling both boxes with the same value lets an unchanged password pass the check on
        // save.
        mFamilyConfirmPassWord.setText(getIntent().getStringExtra("password"));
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
                // This local 7 shadows the field's 6. No extras are attached, so the caller gets
                // no password on cancel.
                int resultCode = 7;
                setResult(resultCode, mIntent);
                Logger.d("AddFamily", "关闭");
                finish();
                break;
            case R.id.tv_save:
                checkPassWord();
                break;
            default:
                break;
        }
    }

    private void checkPassWord() {
        // When the check fails the activity stays open with both entries as typed.
        if (CheckUtils.passwordIsGood(mFamilyPassWord.getText().toString(), mFamilyConfirmPassWord.getText().toString())) {
            Intent mIntent = new Intent();
            // The confirm box's text is what the caller receives under setPassWord.
            mIntent.putExtra("setPassWord", mFamilyConfirmPassWord.getText().toString());
            setResult(resultCode, mIntent);
            finish();
        }
    }
}
