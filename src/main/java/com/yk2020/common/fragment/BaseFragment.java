/*
 * Base Fragment that inflates the layout from getContentViewId and points clicks on the views
 * listed by getBtnIds to its own onClick. It calls onFinishInit once the view exists. EventBus
 * subscription is opt-in through registerEventBus: it registers in onCreate and unregisters in
 * onDestroy.
 */
package com.yk2020.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

/**
 * Description: Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A zero layout id falls back to the default Fragment view, which is null, and skips all
        // click wiring.
        if (getContentViewId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(getContentViewId(), container, false);
        int[] ids = getBtnIds();
        if (ids != null) {
            for (int id : ids) {
                View btn = view.findViewById(id);
                // Ids not found in the layout are skipped rather than failing, so a subclass may
                // list ids that only some of its layouts contain.
                if (btn != null) btn.setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so subclasses can look up views inside
        // onFinishInit.
        onFinishInit();
    }

    @Override
    public void onDestroy() {
        if (registerEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 布局id
     */
    protected abstract int getContentViewId();

    /**
     * 需要点击监听的控件id
     */
    protected int[] getBtnIds() {
        return new int[0];
    }

    /**
     * 初始化完成
     */
    protected void onFinishInit() {
    }

    /**
     * 是否注册EventBus
     */
    protected boolean registerEventBus() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
