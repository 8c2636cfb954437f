/*
 * Receives the new scroll position followed by the previous one.
 */
package com.widget.android.h;

public interface ScrollListener {
	void onScrollChanged(int curx, int cury, int oldx, int oldy);
}
