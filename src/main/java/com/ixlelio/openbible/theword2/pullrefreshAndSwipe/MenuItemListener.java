/*
 * Receives menu item taps after the list has already closed the tapped row's menu.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

/**
 * A tap on a menu item: the row's adapter position (no header offset) and the item's index in
 * the menu.
 */
public interface MenuItemListener {
	void onMenuItemClicked(int position, SwipeMenu menu, int index);
}
