/*
 * Shows the user's reservations as four swipeable tabs: onCreate inflates the layout, initView
 * builds four list fragments into fragmentList and binds a ViewPager to them through the inner
 * adapter, and the TabPageIndicator is attached to that pager before setTabPagerIndicator styles
 * it. The adapter reads fragmentList and TITLE by position, so the two must stay in the same
 * order. The back button closes the screen, the add button opens MakeOrderActivity, and the static
 * start method launches this screen from whichever activity ActivityManager reports as current.
 */
package com.yk2020.rbtuser.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.viewpagerindicator.TabPageIndicator;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.fragment.ItemAllListFragment;
import com.yk2020.rbtuser.main.fragment.ItemWaitDiagnosisFragment;
import com.yk2020.rbtuser.main.fragment.ItemWaitDoctorFragment;
import com.yk2020.rbtuser.main.fragment.ItemWaitTreatFragment;

import java.util.ArrayList;

public class MyReservationActivity extends BaseActivity {
    private ItemAllListFragment mAllListFragment;
    private ItemWaitTreatFragment mWaitTreatFragment;
    private ItemWaitDiagnosisFragment mWaitDiagnosisFragment;
    private ItemWaitDoctorFragment mWaitDoctorFragment;
    /**
     * Holds the single instance of each tab fragment; index i is page i and pairs with TITLE[i].
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private Button mBack;

    private TabPageIndicator indicator;
    /**
     * Tab labels in page order: all, to be handled, in progress, awaiting visit.
     */
    private static final String[] TITLE = new String[]{"全部", "待处理", "处理中", "待就诊"};

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reservation);
        // initView must run first because it assigns indicator, which setTabPagerIndicator
        // dereferences.
        initView();
        setTabPagerIndicator();
    }

    private void initView() {
        mAllListFragment = new ItemAllListFragment();
        mWaitTreatFragment = new ItemWaitTreatFragment();
        mWaitDiagnosisFragment = new ItemWaitDiagnosisFragment();
        mWaitDoctorFragment = new ItemWaitDoctorFragment();
        // The order of these adds sets the page order and must match the order of TITLE.
        fragmentList.add(mAllListFragment);
        fragmentList.add(mWaitTreatFragment);
        fragmentList.add(mWaitDiagnosisFragment);
        fragmentList.add(mWaitDoctorFragment);
        mBack = (Button)findViewById(R.id.main_robot_back);
        // Passing this routes the click to onClick below, which picks the action by view id.
        mBack.setOnClickListener(this);
        ImageButton mAdd = (ImageButton) findViewById(R.id.ib_icon_add);
        mAdd.setOnClickListener(this);
        // Uses the support fragment manager because the tab fragments are support-library
        // fragments.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
                getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator reads its tab count and titles from the pager's adapter, so the adapter is
        // set on the pager first.
        indicator.setViewPager(pager);
    }

    private void setTabPagerIndicator() {
        // Only styling; the colours, paddings and size here affect the look of the tabs, not which
        // page is shown.
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_NOWEIGHT_EXPAND_NOSAME);
        indicator.setDividerColor(Color.parseColor("#b7b7b7"));
        indicator.setTabPaddingLeftRight(23);
        indicator.setDividerPadding(40);
        indicator.setIndicatorColor(Color.parseColor("#15dbcb"));
        indicator.setTextColorSelected(Color.parseColor("#15dbcb"));
        indicator.setTextColor(Color.parseColor("#b7b7b7"));
        indicator.setTextSize(44);
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt instance each time; FragmentPagerAdapter asks for it only
            // when it holds no fragment for that position yet.
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE: with four fragments and four titles,
            // positions 0 to 3 map to themselves, and a fifth page would reuse the first label (4
            // % 4 = 0).
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // The page count follows fragmentList, not TITLE.
            return fragmentList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_robot_back:
                finish();
                break;
            case R.id.ib_icon_add:
                Intent intent = new Intent();
                intent.setClass(MyReservationActivity.this, MakeOrderActivity.class);
                startActivity(intent);
                break;

        }
    }

    public static void start(String mobile) {
        // The context is ActivityManager's current activity, so an activity must be on screen; the
        // phone number travels in the mobile extra.
        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(), MyReservationActivity.class);
        intent.putExtra("mobile", mobile); //传值
        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }
}
