/*
 * Wraps the caller's adapter so that every row sits in a SwipeMenuLayout, and turns sideways drags
 * into opening and closing menus. onInterceptTouchEvent records where a gesture starts and which
 * row it hit. isSwipe then decides, once per gesture, whether it is a swipe or a scroll, and
 * onTouchEvent acts on the release. At most one row is open at a time; it is tracked in openRow,
 * which the adapter reads too. Every open goes through openMenu and every close through closeMenu,
 * so each callback fires exactly once.
 */
package com.ixlelio.openbible.theword2.pullrefreshAndSwipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows open a menu when swiped from right to left. Its first row is always the
 * pull-to-refresh header, so adapter position p is list position p + 1; the header's label shows
 * only while pull refresh is on. A "Load more" footer shows only while pull load is on. Open and
 * close are immediate; the pulls themselves are not handled.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
	private final TextView refreshLabel;
	private final TextView loadLabel;
	private final int touchSlop;
	/**
	 * Read by SwipeMenuAdapter each time it builds a new row view.
	 */
	MenuCreator menuCreator;
	private MenuItemListener menuItemListener;
	private SwipeCallback swipeCallback;
	/**
	 * The row whose menu is showing, or null; package-visible so that SwipeMenuAdapter can close
	 * it when the row is recycled.
	 */
	SwipeMenuLayout openRow;
	/**
	 * The row under the gesture's down point; null when the gesture started on the header, the
	 * footer or empty space, or once it became a scroll.
	 */
	private SwipeMenuLayout touchRow;
	private float downX;
	private float downY;
	private boolean swiping;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshLabel = label("Pull to refresh");
		// Not selectable, so a tap on the label row gives no item click; header and footer rows
		// are plain FrameLayouts, so they never count as swipeable rows.
		addHeaderView((View) refreshLabel.getParent(), null, false);
		loadLabel = label("Load more");
		loadLabel.setVisibility(View.GONE);
		addFooterView((View) loadLabel.getParent(), null, false);
	}

	/**
	 * A centred label in a row of its own, so that hiding the label leaves a row of no height.
	 */
	private TextView label(String text) {
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		// 12 dp in pixels: on a density-2 screen the label gets 24 px above and 24 px below.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		FrameLayout row = new FrameLayout(getContext());
		row.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return label;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshLabel.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadLabel.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setMenuCreator(MenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(MenuItemListener listener) {
		this.menuItemListener = listener;
	}

	public void setOnSwipeListener(SwipeCallback callback) {
		this.swipeCallback = callback;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new SwipeMenuAdapter(this, adapter));
	}

	/**
	 * Notes where a touch starts and on which row. A touch anywhere but on the open menu closes
	 * it; a swipe is taken from a menu item that got the touch first.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives -1 off any row, and getChildAt then returns null, as it does
			// for any index outside the visible children.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			// Checked on the down event, so a touch anywhere else shuts the menu before the list
			// acts on it, while a touch on the open row's menu goes through to the item.
			if (openRow != null && (openRow != touchRow || !openRow.inMenu(downX))) {
				closeMenu();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Until a touch turns into a swipe the list handles it as usual (taps, scrolling). A swipe
	 * cancels the list's own handling, and its release opens the row's menu when it went right to
	 * left, or closes the open menu when it went left to right.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before isSwipe, which may switch swiping on during this very event.
		boolean wasSwiping = swiping;
		if (!isSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		if (!wasSwiping) {
			// Sent once, on the event that first becomes a swipe, so the list drops any pending
			// tap, press highlight or scroll for this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// Only the release point is compared with the down point: a drag that goes left and
			// then comes back right of its start closes the menu.
			if (ev.getX() < downX) {
				openMenu(touchRow);
			} else {
				closeMenu();
			}
		}
		return true;
	}

	/**
	 * A touch on a row becomes a swipe once it has moved sideways beyond the touch slop and more
	 * than up or down; one that first moves up or down beyond the slop stays a scroll.
	 */
	private boolean isSwipe(MotionEvent ev) {
		// With a slop of 16 px, a move of 20 sideways and 5 down is a swipe; 10 sideways and 20
		// down clears touchRow, and the rest of the gesture stays a scroll.
		if (!swiping && touchRow != null) {
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (dx > touchSlop && dx > dy) {
				swiping = true;
			} else if (dy > touchSlop) {
				touchRow = null;
			}
		}
		return swiping;
	}

	/**
	 * Called only from onTouchEvent with touchRow, which is never null once swiping is set,
	 * because touchRow is cleared only while no swipe has started.
	 */
	private void openMenu(SwipeMenuLayout row) {
		// Swiping the open row again changes nothing; another row first closes the open one, so
		// only one menu shows at a time.
		if (row != openRow) {
			closeMenu();
			row.setOpen(true);
			openRow = row;
			if (swipeCallback != null) {
				swipeCallback.onSwipeOpened(row.position);
			}
		}
	}

	void closeMenu() {
		if (openRow != null) {
			SwipeMenuLayout row = openRow;
			// Cleared before the row hides and the callback runs, so a closeMenu reached from
			// inside the callback finds nothing open.
			openRow = null;
			row.setOpen(false);
			if (swipeCallback != null) {
				swipeCallback.onSwipeClosed(row.position);
			}
		}
	}

	/**
	 * A tap on a menu item closes the menu and passes the row's adapter position, its menu and the
	 * item's index to the listener.
	 */
	void menuItemClicked(SwipeMenuLayout row, int index) {
		closeMenu();
		if (menuItemListener != null) {
			menuItemListener.onMenuItemClicked(row.position, row.menu, index);
		}
	}
}
