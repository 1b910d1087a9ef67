/*
 * Sits between the list and the caller's adapter: counts, items, ids and view types pass straight
 * through, and getView wraps each row. Because the view types are the wrapped adapter's own, the
 * list hands a recycled row back only for a position whose content view the wrapped adapter can
 * reuse.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * The adapter the list shows: each row view of the wrapped adapter goes into a SwipeMenuLayout
 * with the menu the list's MenuCreator builds for it. The list watches the wrapped adapter, so
 * its notifyDataSetChanged redraws the list.
 */
class SwipeMenuAdapter extends BaseAdapter {
	final PullToRefreshSwipeMenuListView list;
	final ListAdapter adapter;

	SwipeMenuAdapter(PullToRefreshSwipeMenuListView list, ListAdapter adapter) {
		this.list = list;
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout row;
		// A new row asks the MenuCreator once; that menu then stays with this row view through
		// every later reuse, whatever position the row shows.
		if (convertView == null) {
			SwipeMenu menu = new SwipeMenu();
			if (list.menuCreator != null) {
				list.menuCreator.onCreateMenu(menu);
			}
			row = new SwipeMenuLayout(list, adapter.getView(position, null, parent), menu);
		} else {
			row = (SwipeMenuLayout) convertView;
			// An open row reused for another item closes first.
			if (row.position != position && row == list.openRow) {
				list.closeMenu();
			}
			// The old content goes back to the wrapped adapter as its convertView, and setContent
			// swaps it only when a different view comes back.
			row.setContent(adapter.getView(position, row.getChildAt(0), parent));
		}
		// Set after the close check above, because that check needs the row's previous position.
		row.position = position;
		return row;
	}
}
