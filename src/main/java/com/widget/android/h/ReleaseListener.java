package com.widget.android.h;

/**
 * 释放监听
 */
public interface ReleaseListener {
	/**
	 * 拉动后释放的事件操作
	 */
	void onPullRelease();
}
