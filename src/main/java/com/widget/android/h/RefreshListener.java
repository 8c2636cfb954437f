/*
 * Single-method callback; implementers put their refresh-start work in onRefreshStart.
 */
package com.widget.android.h;

public interface RefreshListener {
	/**
	 * 刷新开始的时候
	 */
	void onRefreshStart();
}
