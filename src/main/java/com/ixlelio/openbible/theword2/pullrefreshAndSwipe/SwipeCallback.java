/*
 * The list calls onSwipeOpened after it shows a menu and onSwipeClosed after it hides one.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

/**
 * A row's menu opened or closed; positions are adapter positions (no header offset).
 */
public interface SwipeCallback {
	void onSwipeOpened(int position);

	void onSwipeClosed(int position);
}
