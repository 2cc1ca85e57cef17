/*
 * A ListView with a pull-down header for refreshing and a footer that appears for loading more.
 * Both start hidden behind a negative top padding equal to their measured height. Touch handling
 * moves the header through three states: pull to refresh, release to refresh, refreshing. Reaching
 * the last row shows the footer. Each action calls the OnRefreshListener, and the owner must call
 * refreshFinished to hide whichever view is active again.
 */
package com.yk2020.rbtuser.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describe: 可以下拉和上拉的listview
 */

public class RefreshListview extends ListView {
    /**
     * Header state machine: 0 while the drag is too short, 1 once the header is fully revealed, 2
     * after release until refreshFinished.
     */
    private static final int PULLDOWN_REFRESH = 0; //下拉刷新状态
    private static final int RELEASE_REFRESH = 1;  //松开刷新状态
    private static final int REFRESHING = 2;       //正在刷新状态
    private int current_state = PULLDOWN_REFRESH;  //默认当前为下拉刷新状态

    private View header;
    /**
     * Measured once at construction and used as the hidden offset for the header.
     */
    private int headerdHeight;
    private int footerHeight;
    /**
     * Y position from the last ACTION_DOWN; each move's offset is measured from it.
     */
    private int downY;
    private RotateAnimation up;
    private RotateAnimation down;
    private ImageView iv_arrow;
    private ProgressBar pb_progress;
    private TextView tv_state;
    private TextView tv_time;
    private View footer;
    /**
     * True while the footer is shown. It blocks repeat load-more calls and tells refreshFinished
     * which view to reset.
     */
    private boolean isLoadMore;
    //关于监听回调
    private OnRefreshListener mListener;
    private boolean canUp = true;    //允许上拉加载更多
    private boolean canDown = true;  //允许下拉刷新

    //Programatically 调用
    public RefreshListview(Context context) {
        super(context);
        // The header is added before the footer, and both are set up before any adapter is
        // attached.
        initHeader();
        //添加底部item的view对象
        initFooter();
    }

    // xml resouce created   R.layout
    public RefreshListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
        //添加底部item的view对象
        initFooter();
    }

    public void setCanUp(boolean flag){
        canUp = flag;
    }

    public void setCanDown(boolean flag){
        canDown = flag;
    }


    //添加底部item的view对象
    private void initFooter() {
        //1. 获得view对象

        footer = View.inflate(getContext(), R.layout.refresh_footer, null);
        //2. 测量高度
        footer.measure(0,0);
        // measure(0,0) passes an UNSPECIFIED spec, so this is the footer's natural height, used as
        // the negative padding that hides it.
        footerHeight = footer.getMeasuredHeight();
        //3. 隐藏

        footer.setPadding(0,-footerHeight,0,0);

        //4. 添加给listview
        addFooterView(footer);
        //5. 滚动的监听 当最后一个条目显示的时候，就加载更多
        setOnScrollListener(new MyOnScrollListener());
    }


    /**
     * Load-more fires when scrolling settles or flings. The last visible position equals
     * getCount()-1, where the count includes the header and footer rows.
     */
    class MyOnScrollListener implements OnScrollListener{

        //滚动状态改变的时候回调
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(canUp) {
                if ((SCROLL_STATE_FLING == scrollState || scrollState == SCROLL_STATE_IDLE)
                        && getLastVisiblePosition() == getCount() - 1 && !isLoadMore) {
                    //最后
                    isLoadMore = true;
                    Logger.d("加载更多");
                    // The footer is revealed and then the list jumps to the end so that the footer
                    // is on screen.
                    footer.setPadding(0, 0, 0, 0);
                    setSelection(getCount());
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    //初始化头布局
    private void initHeader() {
        //1. 添加头的布局
        header = View.inflate(getContext(), R.layout.refresh_header, null);
        //2. 获取子控件
        iv_arrow = (ImageView) header.findViewById(R.id.iv_arrow);
        pb_progress = (ProgressBar) header.findViewById(R.id.pb_progress);
        tv_state = (TextView) header.findViewById(R.id.tv_state);
        tv_time = (TextView) header.findViewById(R.id.tv_time);
        //3. 测量宽高
        header.measure(0, 0);
        //4. 获得控件的高度
        headerdHeight = header.getMeasuredHeight();
        //5. 设置padding的值，隐藏头布局
        header.setPadding(0, -headerdHeight, 0, 0);
        //6. 把View添加给ListView对象
        addHeaderView(header);
        //7. 添加动画
        initAnimation();
    }
    private void initAnimation() {
        // Turns the arrow 180 degrees over 500 ms. setFillAfter keeps it rotated after the
        // animation ends.
        up = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        up.setDuration(500);
        up.setFillAfter(true);

        // Goes on from -180 to -360, bringing the arrow back to its original direction.
        down = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        down.setDuration(500);
        down.setFillAfter(true);
    }

    //接收事件的方法
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When pull-down is disabled, every event goes straight to the plain ListView handling.
        if (canDown){
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //1. 记录起始的Y的坐标
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                // While refreshing, moves are not intercepted, so the list scrolls normally.
                if (current_state != REFRESHING) {
                    if (getFirstVisiblePosition() == 0) {
                        //2. 记录移动的Y坐标值
                        int moveY = (int) ev.getY();
                        //3. 计算出偏移量
                        int pandingY = moveY - downY;
                        //4. 只有下拉的偏移量才能有效果
                        if (pandingY > 0) {
                            // The header's top padding is its hidden offset plus the drag
                            // distance. With a header 60 px tall, a 40 px drag gives -20 (still
                            // pull-down) and a 75 px drag gives 15 (release).
                            int topPadding = pandingY + (-headerdHeight);
                            // updateState runs only when the state actually changes, so each arrow
                            // animation starts once per crossing.
                            if (topPadding < 0 && current_state != PULLDOWN_REFRESH) {
                                //进入下拉刷新状态
                                current_state = PULLDOWN_REFRESH;
                                updateState(current_state);
                            } else if (topPadding >= 0 && current_state != RELEASE_REFRESH) {
                                //进入松开刷新状态
                                current_state = RELEASE_REFRESH;
                                updateState(current_state);
                            }
                            header.setPadding(0, topPadding, 0, 0);
                            // Consuming the move keeps the list from scrolling while the header
                            // stretches.
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release before the header is fully shown hides it again without refreshing.
                if (current_state == PULLDOWN_REFRESH) {
                    //完全隐藏
                    header.setPadding(0, -headerdHeight, 0, 0);
                } else if (current_state == RELEASE_REFRESH) {
                    // The header snaps to its exact full height and the listener is asked to
                    // refresh.
                    current_state = REFRESHING;
                    header.setPadding(0, 0, 0, 0);
                    updateState(current_state);
                    if (mListener != null) {
                        mListener.onRefreshing();
                    }
                }
                break;
            default:
                break;
        }
    }
        return super.onTouchEvent(ev);
    }

    //根据状态机更新视图
    private void updateState(int state) {
        // Sets the header text, arrow and progress bar for the given state; REFRESHING hides the
        // arrow and shows the spinner.
        switch (state) {
            case PULLDOWN_REFRESH:
                Logger.d("切换到下拉刷新");
                tv_state.setText("下拉刷新");
                //隐藏进度条
                pb_progress.setVisibility(View.INVISIBLE);
                iv_arrow.setVisibility(VISIBLE);
                iv_arrow.startAnimation(down);
                break;
            case RELEASE_REFRESH:
                Logger.d("切换到松开刷新");
                tv_state.setText("松开刷新");
                // Only the rotation changes here; the arrow and spinner keep the visibility they
                // had.
                iv_arrow.startAnimation(up);
                break;
            case REFRESHING:
                Logger.d("切换到正在刷新");
                // The animation is cleared so that setFillAfter does not keep the rotated arrow
                // once it is shown again.
                iv_arrow.clearAnimation();
                tv_state.setText("正在刷新");
                //显示进度条
                pb_progress.setVisibility(View.VISIBLE);
                iv_arrow.setVisibility(INVISIBLE);
                break;
        }
    }

    //当刷新结束的时候
    public void refreshFinished(){
       // When load-more is active, only the footer is reset, even if the header is refreshing too.
       if (isLoadMore){
           //重置状态
           footer.setPadding(0, -footerHeight, 0, 0);
           isLoadMore = false;
       }else {
           header.setPadding(0, -headerdHeight, 0, 0);
           tv_state.setText("下拉刷新");
           pb_progress.setVisibility(View.INVISIBLE);
           iv_arrow.setVisibility(VISIBLE);
           //把状态重置
           current_state = PULLDOWN_REFRESH;
           // The timestamp changes only when a pull-down refresh finishes, not after load-more.
           updateTime();
       }
    }
    private void updateTime(){
        // A new formatter is created on each call and uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tv_time.setText(format.format(new Date()));
    }

    public void setOnRefreshListener(OnRefreshListener listener){
        this.mListener = listener;

    }
    public interface OnRefreshListener {
        void onRefreshing();
        void onLoadMore();
    }
}
