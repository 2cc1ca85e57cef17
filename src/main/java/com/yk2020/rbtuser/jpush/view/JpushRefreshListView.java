/*
 * A ListView that listens to its own scrolling and, once the user stops at the last row, shows a
 * centered "loading more" footer and calls onLoadingMore on the listener. isLoadingMore blocks
 * further triggers until the caller calls hideFooterView after its load, which hides the footer
 * and rearms the trigger.
 */
package com.yk2020.rbtuser.jpush.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到底部时显示“正在加载更多”并回调 onLoadingMore 的列表
 */
public class JpushRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private TextView mFooterView;
    private OnRefreshListener mListener;
    private boolean isLoadingMore;

    public JpushRefreshListView(Context context) {
        this(context, null);
    }

    public JpushRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new TextView(context);
        mFooterView.setText("正在加载更多...");
        mFooterView.setGravity(Gravity.CENTER);
        // Converts 12dp to pixels for the footer's top and bottom padding; at density 2.0 that is
        // 24px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setVisibility(View.GONE);
        // Added with isSelectable false, so the footer row can't be clicked as an item.
        addFooterView(mFooterView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void hideFooterView() {
        mFooterView.setVisibility(View.GONE);
        isLoadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Because a footer exists, getAdapter returns the wrapper that counts it, so the count is
        // the data rows plus one, and more than 1 means at least one data row. With 10 rows the
        // count is 11, and loading starts when the last visible position reaches 10.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && getAdapter() != null
                && getAdapter().getCount() > 1 && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
            isLoadingMore = true;
            mFooterView.setVisibility(View.VISIBLE);
            // Jumps to the footer so the loading text is in view.
            setSelection(getAdapter().getCount() - 1);
            if (mListener != null) {
                mListener.onLoadingMore();
            }
        }
    }

    /**
     * Left empty; only the settled scroll state decides when to load.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
