/*
 * Shows one blood pressure record as read-only text, taken from the launching intent's "blood"
 * extra. onCreate sets the layout, reads the record and only then calls initView, because initView
 * reads the record to fill every value view. initView wires the back button to this activity's
 * onClick, copies the record's readings and machine number into their rows, and puts the
 * placeholder "暂无" in the device rows for which the record has no value.
 */
package com.yk2020.rbtuser.aio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyBloodData;

public class BloodDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTime;
    private TextView mSystolic;
    private TextView mDiastolic;
    private TextView mMeanPressure;
    private TextView mPulse;
    private TextView mBand;
    private TextView mMake;
    private TextView mModel;
    private TextView mHardWare;
    private TextView mSoftWare;

    private MyBloodData myBloodData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_detail);
        // Callers must put a MyBloodData under "blood". The next line and initView dereference it
        // without a null check.
        myBloodData = (MyBloodData) getIntent().getSerializableExtra("blood");
        Logger.i("jdoe","点击的id========"+ myBloodData.getCreateDateStr());
        initView();
    }

    private void initView() {
        TextView mBack = (TextView) findViewById(R.id.main_back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.main_title);
        mTitle.setText("血压数据详情");

        mTime = (TextView) findViewById(R.id.tv_measure_value);
        mSystolic = (TextView) findViewById(R.id.tv_systolic_value);
        mDiastolic = (TextView) findViewById(R.id.tv_diastolic_value);
        mMeanPressure = (TextView) findViewById(R.id.tv_meanPressure_value);
        mPulse = (TextView) findViewById(R.id.tv_pulseRate_value);
        mBand = (TextView) findViewById(R.id.tv_band_value);
        mMake = (TextView) findViewById(R.id.tv_make_value);
        mModel = (TextView) findViewById(R.id.tv_model_value);
        mHardWare = (TextView) findViewById(R.id.tv_hardware_value);
        mSoftWare = (TextView) findViewById(R.id.tv_software_value);
        mTime.setText(myBloodData.getCreateDateStr());
        mSystolic.setText(myBloodData.getSystolic());
        mDiastolic.setText(myBloodData.getDiastolic());
        mMeanPressure.setText(myBloodData.getMeanPressure());
        mPulse.setText(myBloodData.getPulseRate());
        // The record supplies no brand, maker, hardware or software values, so those rows get the
        // fixed placeholder. Only the model row is fed, from the machine number.
        mBand.setText("暂无");
        mMake.setText("暂无");
        mModel.setText(myBloodData.getMachineNo());
        mHardWare.setText("暂无");
        mSoftWare.setText("暂无");

    }

    @Override
    protected int getContentViewId() {
        // The layout is set explicitly with setContentView in onCreate, and this returns 0.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The back view is the only one registered with this listener. Any other id falls through
        // and is ignored.
        switch (v.getId()){
            case R.id.main_back:
                this.finish();
                break;
        }
    }

    @Override
    protected int getFragmentContentId() {
        // Returns 0. The screen hosts no fragments.
        return 0;
    }
}
