/*
 * Holds the look of one menu item; SwipeMenuLayout reads the fields directly when it builds a row.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * How one menu item looks: its background, its width in pixels, and its title with the title's
 * size in sp and colour. The row builds the item's view from these.
 */
public class SwipeMenuItem {
	/**
	 * A field that is never set stays null or 0, and a width of 0 gives the item's view no room in
	 * the menu.
	 */
	Drawable background;
	int width;
	String title;
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
