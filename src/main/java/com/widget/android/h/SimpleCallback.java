/*
 * Single no-argument callback; onAction passes no data about the state entered.
 */
package com.widget.android.h;

/**
 * 进入指定状态的回调
 */
public interface SimpleCallback {
	void onAction();
}
