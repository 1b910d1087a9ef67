/*
 * Holds the item list that a MenuCreator fills; a row reads the items once, when it builds its
 * menu view.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, shown left to right in the order added.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
