/*
 * ListView whose rows slide left by up to right_width pixels to reveal a button, with at most one
 * row left open. onInterceptTouchEvent records the touch-down point and row and closes any other
 * open row. A horizontal move past the touch slop marks a swipe, after which onTouchEvent scrolls
 * the row and, on release, snaps it fully open or shut. With right_width 0, no swipe ever starts.
 */
package com.yk2020.rbtuser.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.yk2020.rbtuser.R;

/**
 * 可左滑显示右侧按钮（删除）的ListView，右侧宽度由 xml 属性 right_width 给出
 */
public class SwipeListView extends ListView {
    /**
     * From the right_width attribute, default 0; it is both the open scroll offset and the limit
     * of a drag.
     */
    private int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * True from the first horizontal move until release; while it is set, the list's own scrolling
     * gets no events.
     */
    private boolean mSwiping;
    /**
     * Row under the current touch-down, or null on empty space; mOpenView is the one row left
     * open.
     */
    private View mDownView;
    private View mOpenView;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        mRightViewWidth = a.getDimensionPixelSize(R.styleable.SwipeListView_right_width, 0);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int pos = pointToPosition((int) mDownX, (int) mDownY);
            // pointToPosition counts from the adapter's start, while getChildAt counts visible
            // children; for example, item 12 with item 10 first visible is child 2.
            mDownView = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
            // A touch anywhere other than the open row shuts that row at once.
            if (mOpenView != null && mOpenView != mDownView) {
                mOpenView.scrollTo(0, 0);
                mOpenView = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
            mSwiping = true;
            // Returning true takes the rest of the gesture away from the row's own children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swipe can also start here when no child took the down event, so interception never
        // saw the move.
        if (!mSwiping && ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
            mSwiping = true;
        }
        if (!mSwiping || mDownView == null) {
            return super.onTouchEvent(ev);
        }
        // A drag starts from the open offset if the touched row is already open. For example, with
        // width 200 and the row open, a finger moving 50 px right gives 200 + (-50) = 150, which
        // is then clamped to 0..200.
        int start = mDownView == mOpenView ? mRightViewWidth : 0;
        int x = Math.max(0, Math.min(mRightViewWidth, start + (int) (mDownX - ev.getX())));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDownView.scrollTo(x, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past half the width snaps open; with width 200, 101 opens and 100
                // closes.
                boolean open = x > mRightViewWidth / 2;
                mDownView.scrollTo(open ? mRightViewWidth : 0, 0);
                mOpenView = open ? mDownView : null;
                mSwiping = false;
                break;
        }
        return true;
    }

    private boolean isHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        // Needs a row under the finger and a move beyond the slop that is more horizontal than
        // vertical.
        return mRightViewWidth > 0 && mDownView != null && dx > mTouchSlop && dx > dy;
    }
}
