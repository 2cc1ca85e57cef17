/*
 * Shows a member's health data as six swipeable tabs: blood pressure, blood oxygen, ECG, urine
 * routine, watch and all-in-one. The tabs use a ViewPager under a TabPageIndicator strip. onCreate
 * first reads the member's phone and user id from the intent, then initView builds the six
 * fragments into healthFragmentList and connects the adapter, pager and indicator. After that,
 * setTabPagerIndicator styles the strip, which needs the indicator field that initView assigns.
 * The inner adapter serves pages straight from healthFragmentList and attaches the two ids to each
 * fragment as arguments when the pager asks for it.
 */
package com.yk2020.rbtuser.aio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.fragment.ItemAIOFragment;
import com.yk2020.rbtuser.aio.fragment.ItemBloodFragment;
import com.yk2020.rbtuser.aio.fragment.ItemECGFragment;
import com.yk2020.rbtuser.aio.fragment.ItemOxygenFragment;
import com.yk2020.rbtuser.aio.fragment.ItemUrineFragment;
import com.yk2020.rbtuser.aio.fragment.ItemWatchFragment;

import java.util.ArrayList;

public class HealthNewFileActivity extends BaseActivity {

    /**
     * Titles are matched to pages by index, so their order must follow the order in which initView
     * adds the fragments.
     */
    private static final String[] HEALTH_TITLE = new String[]{"血压1111","血氧2222",
            "心电333","尿常规444","腕表555","一体机666"};
    /**
     * Holds the page fragments. List order is tab order, and its size is the adapter's page count.
     */
    private ArrayList<Fragment> healthFragmentList = new ArrayList<>();
    private ItemBloodFragment mBloodFragment;
    private ItemOxygenFragment mOxygenFragment;
    private ItemECGFragment mECGFragment;
    private ItemUrineFragment mUrineFragment;
    private ItemWatchFragment mWatchFragment;
    private ItemAIOFragment mAIOFragment;

    private TabPageIndicator indicator;
    private String vipPhone;
    private String vipRuserId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_new_file);

        Intent intent = getIntent();
        // Either extra may be null if the caller omitted it. The value is passed on unchanged to
        // every fragment's arguments.
        vipPhone = intent.getStringExtra("vipPhone");
        vipRuserId = intent.getStringExtra("vipRuserId");

        Logger.i("jdoe","vipPhone"+vipPhone);
        Logger.i("jdoe","vipRuserId"+ vipRuserId );

        initView();
        setTabPagerIndicator();
    }
    private void initView() {
        TextView mBack = (TextView)findViewById(R.id.main_back);
        mBack.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.main_title);
        title.setText("健康数据");

        mBloodFragment = new ItemBloodFragment();
        mOxygenFragment = new ItemOxygenFragment();
        mECGFragment = new ItemECGFragment();
        mUrineFragment = new ItemUrineFragment();
        mWatchFragment = new ItemWatchFragment();
        mAIOFragment = new ItemAIOFragment();

        // The add order fixes the positions: 0 is blood pressure, 1 oxygen, 2 ECG, 3 urine, 4
        // watch and 5 all-in-one.
        healthFragmentList.add(mBloodFragment);
        healthFragmentList.add(mOxygenFragment);
        healthFragmentList.add(mECGFragment);
        healthFragmentList.add(mUrineFragment);
        healthFragmentList.add(mWatchFragment);
        healthFragmentList.add(mAIOFragment);

        // The adapter reads healthFragmentList, so it is built only after the list is filled.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager)findViewById(R.id.health_pager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator)findViewById(R.id.health_indicator);
        // The pager gets its adapter first, so the indicator can take the tab titles from that
        // adapter's getPageTitle.
        indicator.setViewPager(pager);
    }

    private void setTabPagerIndicator() {
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_NOWEIGHT_EXPAND_SAME);
        indicator.setDividerColor(Color.parseColor("#b7b7b7"));
        indicator.setTabPaddingLeftRight(23);
        indicator.setDividerPadding(40);
        // The selected tab's underline and text share one accent colour. Unselected text uses the
        // same grey as the dividers.
        indicator.setIndicatorColor(Color.parseColor("#15dbcb"));
        indicator.setTextColorSelected(Color.parseColor("#15dbcb"));
        indicator.setTextColor(Color.parseColor("#b7b7b7"));
        indicator.setTextSize(44);


    }



    @Override
    protected int getContentViewId() {
        // The layout is set directly in onCreate, and this returns 0.
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        // Returns 0. Pages are managed by the ViewPager, not placed through this id.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener.
        switch (v.getId()){
            case R.id.main_back:
                this.finish();
                break;
        }
    }


    /**
     * A non-static inner class, so it can read the enclosing activity's healthFragmentList,
     * vipPhone and vipRuserId.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment receives the member's phone and user id
            Bundle bundle = new Bundle();
            bundle.putString("vipPhone",vipPhone);
            bundle.putString("vipRuserId",vipRuserId );
            Logger.i("jdoe","vipPhone"+vipPhone+"vipRuserId"+ vipRuserId );
            // Returns the prebuilt instance from the list rather than creating a new one.
            // FragmentPagerAdapter asks for a position only while no fragment for it is in the
            // FragmentManager, so arguments are set before the fragment is added.
            healthFragmentList.get(position).setArguments(bundle);
            return healthFragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title array. With six pages, positions 0 to 5
            // map to themselves, and a seventh page at position 6 would reuse title 0.
            return HEALTH_TITLE[position % HEALTH_TITLE.length];
        }

        @Override
        public int getCount() {
            return healthFragmentList.size();
        }
    }
}
