package com.widget.android.h;

/**
 * 状态监听
 */
public interface StateListener {
	/**
	 * 刷新状态改变时回调<br>
	 * 
	 * @param canRefresh
	 *            是否处于可以刷新状态
	 * @param isRefreshing
	 *            是否处于刷新状态
	 */
	void onStateChanged(boolean canRefresh, boolean isRefreshing);

	/**
	 * 布局大小改变时回调
	 * @param l 左
	 * @param t 上
	 * @param r 右
	 * @param b 下
	 */
	void onLayoutChanged(int l, int t, int r, int b);
	/**
	 * 偏移量改变时回调
	 * @param canRefresh 是否可以刷新状态
	 * @param progress 进度
	 * @param pullState 拉动状态
	 */
	void onOffsetChanged(boolean canRefresh, float progress, int pullState);
}
