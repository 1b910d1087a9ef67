/*
 * Builds one list row from a content view and a menu, and opens or closes it when the list asks.
 * The constructor turns each SwipeMenuItem into a TextView tagged with its index, and a click goes
 * back to the list through menuItemClicked. Opening and closing change only the menu's visibility
 * and the content's translation, so the row's layout and size stay the same.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One list row: child 0 is the adapter's row view, child 1 the row's menu at the right edge. The
 * menu stays hidden, and takes no touches, until the row is opened; the row view then moves left
 * by the menu's width.
 */
class SwipeMenuLayout extends FrameLayout implements View.OnClickListener {
	final PullToRefreshSwipeMenuListView list;
	final SwipeMenu menu;
	private final LinearLayout menuView;
	/**
	 * The adapter position this row shows; SwipeMenuAdapter sets it on every getView.
	 */
	int position;

	SwipeMenuLayout(PullToRefreshSwipeMenuListView list, View content, SwipeMenu menu) {
		super(list.getContext());
		this.list = list;
		this.menu = menu;
		// AbsListView.LayoutParams, because the row is a direct child of a ListView.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		menuView = new LinearLayout(getContext());
		for (int index = 0; index < menu.items.size(); index++) {
			SwipeMenuItem item = menu.items.get(index);
			TextView itemView = new TextView(getContext());
			itemView.setBackground(item.background);
			itemView.setText(item.title);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			itemView.setTextColor(item.titleColor);
			itemView.setGravity(Gravity.CENTER);
			// The tag is the index the menu item listener receives.
			itemView.setTag(index);
			itemView.setOnClickListener(this);
			menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// INVISIBLE rather than GONE keeps the menu measured and laid out, so setOpen can read its
		// real width.
		menuView.setVisibility(View.INVISIBLE);
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/**
	 * Puts the adapter's row view in as child 0 when the adapter gave a new one.
	 */
	void setContent(View content) {
		if (getChildAt(0) != content) {
			removeViewAt(0);
			addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	boolean isOpen() {
		return menuView.getVisibility() == View.VISIBLE;
	}

	void setOpen(boolean open) {
		menuView.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		// Translation leaves the layout alone: with two items 200 px wide, the content moves to
		// -400 while its getLeft stays the same.
		getChildAt(0).setTranslationX(open ? -menuView.getWidth() : 0);
	}

	/**
	 * True when x, in the list's coordinates, falls on the open menu.
	 */
	boolean inMenu(float x) {
		// x - getLeft() turns the list's x into row coordinates. For a row at left 0, 1080 px
		// wide, with a 400 px menu, the menu starts at 680, so x 700 is in it and x 600 is not.
		return isOpen() && x - getLeft() >= menuView.getLeft();
	}

	@Override
	public void onClick(View itemView) {
		list.menuItemClicked(this, (Integer) itemView.getTag());
	}
}
