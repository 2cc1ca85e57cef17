/*
 * Shows one urine routine record, taken from the launching intent's "uri" extra, in the generic
 * health_detail layout. Unlike the ECG screen, it sets no row labels and hides no rows. All eleven
 * value rows v2 to v12 stay visible and are filled in a fixed order, so each value appears under
 * whatever label the layout gives that row. Device rows other than the model show the placeholder
 * "暂无". The record must be read before initView, which dereferences it for every row.
 */
package com.yk2020.rbtuser.aio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyUrineRoutineData;

public class UriDetailActivity extends BaseActivity {
    private MyUrineRoutineData myUrineRoutineData;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_detail);
        // Callers must put a MyUrineRoutineData under "uri". The log line and initView both
        // dereference it.
        myUrineRoutineData = (MyUrineRoutineData) getIntent().getSerializableExtra("uri");
        Logger.i("jdoe", "点击的id========" + myUrineRoutineData.getCreateDateStr());
        initView();
    }

    private void initView() {
        TextView mBack = (TextView) findViewById(R.id.main_back);
        // Passing this needs BaseActivity to be a View.OnClickListener, since this class does not
        // declare it.
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.main_title);
        mTitle.setText("尿常规数据详情");
        TextView mTime = (TextView) findViewById(R.id.tv_measure_value);
        TextView mV2 = (TextView) findViewById(R.id.tv_v2_value);
        TextView mV3 = (TextView) findViewById(R.id.tv_v3_value);
        TextView mV4 = (TextView) findViewById(R.id.tv_v4_value);
        TextView mV5 = (TextView) findViewById(R.id.tv_v5_value);
        TextView mV6 = (TextView) findViewById(R.id.tv_v6_value);
        TextView mV7 = (TextView) findViewById(R.id.tv_v7_value);
        TextView mV8 = (TextView) findViewById(R.id.tv_v8_value);
        TextView mV9 = (TextView) findViewById(R.id.tv_v9_value);
        // The value ids for rows 10 to 12 are named tv_10_value and so on, without the v used by
        // rows 2 to 9.
        TextView mV10 = (TextView) findViewById(R.id.tv_10_value);
        TextView mV11 = (TextView) findViewById(R.id.tv_11_value);
        TextView mV12 = (TextView)findViewById(R.id.tv_12_value);

        TextView mBand = (TextView) findViewById(R.id.tv_band_value);
        TextView mMake = (TextView) findViewById(R.id.tv_make_value);
        TextView mModel = (TextView) findViewById(R.id.tv_model_value);
        TextView mHardWare = (TextView) findViewById(R.id.tv_hardware_value);
        TextView mSoftWare = (TextView) findViewById(R.id.tv_software_value);

        mTime.setText(myUrineRoutineData.getCreateDateStr());
        // Row mapping runs v2 getUro, v3 getBld, v4 getBil, v5 getKet, v6 getGlu, v7 getPro, v8
        // getPh, v9 getNit, v10 getWbc, v11 getSg and v12 getVc. Reordering these lines moves
        // values under different layout labels.
        mV2.setText(myUrineRoutineData.getUro());
        mV3.setText(myUrineRoutineData.getBld());
        mV4.setText(myUrineRoutineData.getBil());
        mV5.setText(myUrineRoutineData.getKet());
        mV6.setText(myUrineRoutineData.getGlu());
        mV7.setText(myUrineRoutineData.getPro());
        mV8.setText(myUrineRoutineData.getPh());
        mV9.setText(myUrineRoutineData.getNit());
        mV10.setText(myUrineRoutineData.getWbc());
        mV11.setText(myUrineRoutineData.getSg());
        mV12.setText(myUrineRoutineData.getVc());

        mBand.setText("暂无");
        mMake.setText("暂无");
        // The machine number fills the model row. The record has no brand, maker, hardware or
        // software values.
        mModel.setText(myUrineRoutineData.getMachineNo());
        mHardWare.setText("暂无");
        mSoftWare.setText("暂无");


    }

    @Override
    protected int getContentViewId() {
        // The layout is set directly in onCreate, and this returns 0.
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered, so only its id finishes the activity.
        switch (v.getId()){
            case R.id.main_back:
                this.finish();
                break;
        }
    }
}
