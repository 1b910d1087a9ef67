/*
 * The list calls this with an empty menu for the creator to fill.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

/**
 * Fills the menu of each list row; called once for every row view the list makes.
 */
public interface MenuCreator {
	void onCreateMenu(SwipeMenu menu);
}
