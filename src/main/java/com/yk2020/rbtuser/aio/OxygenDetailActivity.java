/*
 * Shows one blood-oxygen record, taken from the launching intent's "oxygen" extra, by reusing the
 * blood pressure detail layout. initView relabels the systolic row as oxygen saturation and hides
 * the diastolic and mean-pressure rows, which have no oxygen value. It fills the time, saturation,
 * pulse and model rows from the record and puts the placeholder "暂无" in the remaining device rows.
 * The record must be read in onCreate before initView runs, since initView dereferences it.
 */
package com.yk2020.rbtuser.aio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyOxygenData;

public class OxygenDetailActivity extends BaseActivity {

    /**
     * The fields keep the blood pressure layout's names. Here mSystolic shows oxygen saturation,
     * and mDiastolic and mMeanPressure only get hidden.
     */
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

    private MyOxygenData myOxygenData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_detail);
        // Callers must put a MyOxygenData under "oxygen". The next line dereferences it without a
        // null check.
        myOxygenData = (MyOxygenData) getIntent().getSerializableExtra("oxygen");
        Logger.i("jdoe", "点击的id========" + myOxygenData.getCreateDateStr());
        initView();
    }
    private void initView() {
        TextView mBack = (TextView) findViewById(R.id.main_back);
        // This class does not declare View.OnClickListener, so passing this relies on BaseActivity
        // being one.
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.main_title);
        mTitle.setText("血氧数据详情");

        // The blood pressure layout is reused: the systolic row shows oxygen saturation
        TextView mSystolicName = (TextView) findViewById(R.id.tv_systolic);
        mSystolicName.setText("血氧饱和度");
        mSystolic = (TextView) findViewById(R.id.tv_systolic_value);
        TextView mDiastolicName = (TextView) findViewById(R.id.tv_diastolic);

        mDiastolic = (TextView) findViewById(R.id.tv_diastolic_value);
        TextView mMeanPressureName = (TextView) findViewById(R.id.tv_meanPressure);

        mMeanPressure = (TextView) findViewById(R.id.tv_meanPressure_value);
        mTime = (TextView) findViewById(R.id.tv_measure_value);
        mPulse = (TextView) findViewById(R.id.tv_pulseRate_value);
        mBand = (TextView) findViewById(R.id.tv_band_value);
        mMake = (TextView) findViewById(R.id.tv_make_value);
        mModel = (TextView) findViewById(R.id.tv_model_value);
        mHardWare = (TextView) findViewById(R.id.tv_hardware_value);
        mSoftWare = (TextView) findViewById(R.id.tv_software_value);
        // Both the label and the value of each unused row are hidden, so the row disappears rather
        // than showing an empty value.
        mDiastolicName.setVisibility(View.GONE);
        mDiastolic.setVisibility(View.GONE);
        mMeanPressureName.setVisibility(View.GONE);
        mMeanPressure.setVisibility(View.GONE);
        mTime.setText(myOxygenData.getCreateDateStr());
        // Saturation goes into the relabelled systolic row. The pulse row keeps its blood pressure
        // label and meaning.
        mSystolic.setText(myOxygenData.getOxygen());
        mPulse.setText(myOxygenData.getPulseRate());
        mBand.setText("暂无");
        mMake.setText("暂无");
        mModel.setText(myOxygenData.getMachineNo());
        mHardWare.setText("暂无");
        mSoftWare.setText("暂无");

    }
    @Override
    protected int getContentViewId() {
        // The layout is set directly in onCreate, and this returns 0.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the back view's id is handled. Other clicks are ignored.
        switch (v.getId()){
            case R.id.main_back:
                this.finish();
                break;
        }
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }
}
