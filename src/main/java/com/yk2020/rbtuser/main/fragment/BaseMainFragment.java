/*
 * Redeclares three BaseFragment hooks as abstract, so each tab fragment must supply its layout,
 * its clickable view ids and its post-init step.
 */
package com.yk2020.rbtuser.main.fragment;

import com.yk2020.common.fragment.BaseFragment;

/**
 * 主页面三个tab的Fragment基类
 */
public abstract class BaseMainFragment extends BaseFragment {

    @Override
    protected abstract int getContentViewId();

    @Override
    protected abstract int[] getBtnIds();

    @Override
    protected abstract void onFinishInit();
}
