/*
 * Edits a family member's certificate number. The certificate type and the current number come in
 * as extras; the type labels the field and the number fills the edit box. Save returns the box
 * text, and cancel returns the number as received. Both use result code 3 and the key setId.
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

public class FamilyMemberIdActivity extends BaseActivity {

    private Intent mIntent;

    private EditText mFamilyId;

    private String memberCertificateId;//接收过来的证件号码

    /**
     * Result code 3 identifies an ID-number result to the caller.
     */
    private int resultCode = 3;

    private String certificateType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_family_id);
        Intent intent = getIntent();
        certificateType = intent.getStringExtra("changeCertificate");
        // A missing type falls back to a generic word, so the label built in initView never begins
        // with "null".
        if (certificateType == null) {
            certificateType = "证件";
        }
        memberCertificateId = intent.getStringExtra("memberCertificateId");
        initView();
    }

    private void initView() {

        TextView mIdName = (TextView) findViewById(R.id.tv_id_name);
        mIdName.setText(certificateType + "号码");
        TextView mBack = (TextView) findViewById(R.id.tv_cancel);
        mBack.setOnClickListener(this);
        TextView mSave = (TextView) findViewById(R.id.tv_save);
        mSave.setOnClickListener(this);
        mFamilyId = (EditText) findViewById(R.id.et_id);
        // setText with a null value leaves the box empty, so a missing number shows as blank.
        mFamilyId.setText(memberCertificateId);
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
                // Cancel returns the received number unchanged, which may be null.
                mIntent = new Intent();
                mIntent.putExtra("setId", memberCertificateId);
                setResult(resultCode, mIntent);
                finish();
                break;
            case R.id.tv_save:
                mIntent = new Intent();
                // Save returns the typed text as-is, with no format or empty check.
                mIntent.putExtra("setId", mFamilyId.getText().toString());
                setResult(resultCode, mIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
