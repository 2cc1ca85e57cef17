/*
 * Callback for a view to request loading more items.
 */
package com.yk2020.rbtuser.jpush.view;

public interface OnRefreshListener {

	/**
	 * 加载更多
	 */

	public void onLoadingMore();
}
