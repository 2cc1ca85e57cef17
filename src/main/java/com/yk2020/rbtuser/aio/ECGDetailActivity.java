/*
 * Shows one ECG record, taken from the launching intent's "ecg" extra, in the generic
 * health_detail layout. That layout has numbered rows v2 to v12 whose labels each screen sets for
 * its own data. initView labels rows v2 to v9 for heart rate, P axis, T axis, QRS axis, PR, QT,
 * RV5 and SV1, and hides rows 10 to 12, which this record does not fill. It then copies the
 * record's values into rows v2 to v9 and uses the placeholder "暂无" for device details the record
 * lacks.
 */
package com.yk2020.rbtuser.aio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyECGData;

public class ECGDetailActivity extends BaseActivity {
    private MyECGData myECGData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_detail);
        // Callers must put a MyECGData under "ecg". The log line and initView dereference it
        // directly.
        myECGData = (MyECGData) getIntent().getSerializableExtra("ecg");
        Logger.i("jdoe","点击的id========"+ myECGData.getCreateDateStr());
        initView();
    }

    private void initView() {
        TextView mBack = (TextView) findViewById(R.id.main_back);
        // This class does not declare View.OnClickListener itself, so passing this compiles only
        // because BaseActivity is one. The onClick below handles the back button.
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.main_title);
        mTitle.setText("心电数据详情");
        TextView mTime = (TextView) findViewById(R.id.tv_measure_value);

        TextView mV2Name = (TextView) findViewById(R.id.tv_v2_name);
        mV2Name.setText("心率");
        TextView mV2 = (TextView) findViewById(R.id.tv_v2_value);

        TextView mV3Name = (TextView) findViewById(R.id.tv_v3_name);
        mV3Name.setText("P轴");
        TextView mV3 = (TextView) findViewById(R.id.tv_v3_value);

        TextView mV4Name = (TextView) findViewById(R.id.tv_v4_name);
        mV4Name.setText("T轴");
        TextView mV4 = (TextView) findViewById(R.id.tv_v4_value);

        TextView mV5Name = (TextView) findViewById(R.id.tv_v5_name);
        mV5Name.setText("QRS轴");
        TextView mV5 = (TextView) findViewById(R.id.tv_v5_value);

        TextView mV6Name = (TextView) findViewById(R.id.tv_v6_name);
        mV6Name.setText("PR期间");
        TextView mV6 = (TextView) findViewById(R.id.tv_v6_value);

        TextView mV7Name = (TextView) findViewById(R.id.tv_v7_name);
        mV7Name.setText("QT期间");
        TextView mV7 = (TextView) findViewById(R.id.tv_v7_value);

        TextView mV8Name = (TextView) findViewById(R.id.tv_v8_name);
        mV8Name.setText("RV5值");
        TextView mV8 = (TextView) findViewById(R.id.tv_v8_value);

        TextView mV9Name = (TextView) findViewById(R.id.tv_v9_name);
        mV9Name.setText("SV1值");
        TextView mV9 = (TextView) findViewById(R.id.tv_v9_value);

        TextView mV10Name = (TextView) findViewById(R.id.tv_v10_name);
        // Both the label and the value of rows 10 to 12 are hidden, so the unused rows leave no
        // empty lines. Note that the value ids here are tv_10_value and the like, not
        // tv_v10_value.
        mV10Name.setVisibility(View.GONE);
        TextView mV10 = (TextView) findViewById(R.id.tv_10_value);
        mV10.setVisibility(View.GONE);
        TextView mV11Name = (TextView) findViewById(R.id.tv_v11_name);
        mV11Name.setVisibility(View.GONE);
        TextView mV11 = (TextView) findViewById(R.id.tv_11_value);
        mV11.setVisibility(View.GONE);
        TextView mV12Name = (TextView) findViewById(R.id.tv_v12_name);
        mV12Name.setVisibility(View.GONE);
        TextView mV12 = (TextView) findViewById(R.id.tv_12_value);
        mV12.setVisibility(View.GONE);


        TextView mBand = (TextView) findViewById(R.id.tv_band_value);
        TextView mMake = (TextView) findViewById(R.id.tv_make_value);
        TextView mModel = (TextView) findViewById(R.id.tv_model_value);
        TextView mHardWare = (TextView) findViewById(R.id.tv_hardware_value);
        TextView mSoftWare = (TextView) findViewById(R.id.tv_software_value);

        mTime.setText(myECGData.getCreateDateStr());
        // Appending "" turns each value into a String, so setText treats it as text. If a getter
        // returns an int, setText would otherwise read it as a string resource id. A null object
        // value would display as "null".
        mV2.setText(myECGData.getHr()+"");
        mV3.setText(myECGData.getPaxis()+"");
        mV4.setText(myECGData.getTaxis()+"");
        mV5.setText(myECGData.getQrs()+"");
        mV6.setText(myECGData.getPr()+"");
        mV7.setText(myECGData.getQt()+"");
        mV8.setText(myECGData.getRv5()+"");
        mV9.setText(myECGData.getSv1()+"");

        mBand.setText("暂无");
        mMake.setText("暂无");
        // The machine number is the only device detail in the record. The other device rows show
        // the placeholder.
        mModel.setText(myECGData.getMachineNo());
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
        // Only the back view uses this listener, so only its id is handled.
        switch (v.getId()){
            case R.id.main_back:
                this.finish();
                break;
        }
    }

    @Override
    protected int getFragmentContentId() {
        // Returns 0. No fragments are hosted here.
        return 0;
    }
}
