// Stand-in for the TabPageIndicator variant the app uses (com.viewpagerindicator, with IndicatorMode,
// colours and paddings), written from the app's own callers: one tab per page title of the pager's
// adapter, the selected tab in its own colour with an underline, dividers between tabs, a tap selects the
// page and the strip follows the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one single-line text tab for each page title of the pager's adapter in a horizontally
 * scrolling strip, colouring the tab at mSelected and restyling all tabs through updateTabStyles
 * whenever a setter changes a style. onDraw paints the dividers between tabs and an underline
 * beneath the selected tab. Taps move the pager, and a page-change listener moves the selection
 * and centres its tab. setViewPager must come before notifyDataSetChanged or setIndicatorMode,
 * since both read the pager's adapter.
 */
public class TabPageIndicator extends HorizontalScrollView {

    public enum IndicatorMode {
        /** Tabs as wide as their titles, the spare width shared out. */
        MODE_NOWEIGHT_EXPAND_NOSAME,
        /** All tabs as wide as the widest, filling the width when there is room. */
        MODE_NOWEIGHT_EXPAND_SAME
    }

    private final LinearLayout mTabLayout;
    private final Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private IndicatorMode mIndicatorMode = IndicatorMode.MODE_NOWEIGHT_EXPAND_NOSAME;
    private int mSelected;
    private int mIndicatorColor = 0xFF15DBCB;
    private int mDividerColor = 0x1A000000;
    private int mTextColor = Color.GRAY;
    private int mTextColorSelected = Color.BLACK;
    private int mTextSize;
    private int mTabPadding;
    private int mDividerPadding;
    private final int mIndicatorHeight;
    private final int mDividerWidth;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density + 0.5f);
        mDividerWidth = Math.max(1, (int) density);
        mTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        mTabPadding = (int) (12 * density);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Builds one tab per page title. */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabLayout.addView(tab);
        }
        mSelected = mViewPager.getCurrentItem();
        updateTabStyles();
    }

    private void select(int position) {
        mSelected = position;
        updateTabStyles();
        final View tab = mTabLayout.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private void updateTabStyles() {
        boolean same = mIndicatorMode == IndicatorMode.MODE_NOWEIGHT_EXPAND_SAME;
        mTabLayout.setMeasureWithLargestChildEnabled(same);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setLayoutParams(new LinearLayout.LayoutParams(same ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == mSelected ? mTextColorSelected : mTextColor);
            tab.setSelected(i == mSelected);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabLayout.getChildCount();
        if (count == 0) return;
        int height = getHeight();
        int left = mTabLayout.getLeft();
        mPaint.setColor(mDividerColor);
        for (int i = 0; i < count - 1; i++) {
            int x = left + mTabLayout.getChildAt(i).getRight();
            canvas.drawRect(x, mDividerPadding, x + mDividerWidth, height - mDividerPadding, mPaint);
        }
        View tab = mTabLayout.getChildAt(Math.min(mSelected, count - 1));
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left + tab.getLeft(), height - mIndicatorHeight, left + tab.getRight(), height, mPaint);
    }

    public void setIndicatorMode(IndicatorMode indicatorMode) {
        mIndicatorMode = indicatorMode;
        notifyDataSetChanged();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        mDividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextColorSelected(int textColorSelected) {
        mTextColorSelected = textColorSelected;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }
}
