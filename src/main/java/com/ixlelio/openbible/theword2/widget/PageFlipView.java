/*
 * Turns pages in response to touches. The activity hands in the shown page and the page to turn to
 * with setPageBitmaps and updatePages; touches then drive a turn through onTouchEvent, and
 * computeScroll animates its end. A turn has two phases: while turning, the edge tracks the
 * finger; once finishing is set, the scroller moves the edge and finger moves no longer count.
 * endTurn is the only place the shown page changes, and it changes only when the turn did not fall
 * back.
 */
package com.ixlelio.openbible.theword2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the current page bitmap and turns it: a touch in the right half turns forward, in the
 * left half back. The turning edge follows the finger, and on release PageScroller carries it to
 * the end of the turn (or back to where it began, when released next to the starting side).
 * Left of the edge the left-hand bitmap is drawn, right of it the right-hand one.
 */
public class PageFlipView extends View {

	/**
	 * Fixed when the view is built; clipping, the half-width tap test and the fall-back zone use
	 * these values, not the measured size.
	 */
	private final int width;
	private final int height;
	/**
	 * Index of the final page; a forward touch on it starts no turn.
	 */
	private final int lastPage;
	private final PageScroller scroller;
	private final Paint edgePaint = new Paint();

	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	// page shown, and the page the running turn goes to
	private int pageIndex;
	private int nextIndex;

	private float touchX;
	private float edgeX;
	private boolean turning;
	private boolean backward;
	private boolean finishing;
	private boolean fallingBack;

	/**
	 * audioOff is the "audio" setting; narration is started by the activity, not by this view.
	 */
	public PageFlipView(Context context, int width, int height, boolean audioOff, int lastPage) {
		super(context);
		this.width = width;
		this.height = height;
		this.lastPage = lastPage;
		scroller = new PageScroller(context);
		edgePaint.setColor(Color.DKGRAY);
		edgePaint.setStrokeWidth(4);
	}

	public void setPageBitmaps(Bitmap current, Bitmap next, int pageIndex) {
		currentBitmap = current;
		nextBitmap = next;
		this.pageIndex = pageIndex;
		nextIndex = pageIndex;
		invalidate();
	}

	/**
	 * A new touch ends any turn still running, so its next page is the one shown.
	 */
	public void startTouch() {
		if (turning) {
			scroller.abortAnimation();
			endTurn();
		}
	}

	public void setTouchPoint(float x, float y) {
		touchX = x;
	}

	public boolean isBackwardTap() {
		// width / 2 is integer division: at width 1001 the halves split at 500.
		return touchX < width / 2;
	}

	public void updatePages(Bitmap current, Bitmap next, int pageIndex) {
		currentBitmap = current;
		nextBitmap = next;
		// pageIndex stays as it is until endTurn, which copies nextIndex into it after a completed
		// turn.
		nextIndex = pageIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch();
				setTouchPoint(event.getX(), event.getY());
				backward = isBackwardTap();
				// Returning false refuses the whole gesture, so no move or release reaches this
				// view.
				if (!backward && pageIndex >= lastPage) {
					return false;
				}
				turning = true;
				edgeX = event.getX();
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (turning && !finishing) {
					edgeX = Math.max(0, Math.min(width, event.getX()));
					invalidate();
				}
				return turning;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!turning || finishing) {
					return turning;
				}
				// Released within a tenth of the width of the side the turn began from, the page
				// falls back; anywhere else the turn completes.
				fallingBack = backward ? edgeX < width / 10 : edgeX > width - width / 10;
				// Forward completes at 0 and falls back at width, and backward does the reverse.
				// At width 1000, a forward release at 600 slides the edge from 600 to 0; a release
				// at 950, past 900, slides it back to 1000.
				int target = (backward != fallingBack) ? width : 0;
				finishing = true;
				// Only the x offset is read back from the scroller; the last argument is the run
				// time handed to PageScroller.
				scroller.startScroll((int) edgeX, 0, target - (int) edgeX, 0, height, 400);
				invalidate();
				return true;
		}
		return turning;
	}

	@Override
	public void computeScroll() {
		// The view calls this while drawing, and invalidating keeps frames coming until the
		// scroller is finished.
		if (finishing && scroller.computeScrollOffset()) {
			edgeX = scroller.getCurrX();
			if (scroller.isFinished()) {
				endTurn();
			}
			invalidate();
		}
	}

	private void endTurn() {
		if (!fallingBack) {
			// A backward turn also makes the next bitmap current, because for that turn the
			// caller's next bitmap is the previous page.
			currentBitmap = nextBitmap;
			pageIndex = nextIndex;
		}
		fallingBack = false;
		turning = false;
		finishing = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentBitmap == null) {
			return;
		}
		if (!turning) {
			canvas.drawBitmap(currentBitmap, 0, 0, null);
			return;
		}
		// Forward: the current page lies left of the edge over the next one; backward: the
		// previous page comes in from the left over the current one.
		Bitmap left = backward ? nextBitmap : currentBitmap;
		Bitmap right = backward ? currentBitmap : nextBitmap;
		canvas.save();
		canvas.clipRect(0, 0, edgeX, height);
		// Each bitmap is clipped so it shows only on its own side of the edge; neither bitmap
		// moves.
		canvas.drawBitmap(left, 0, 0, null);
		canvas.restore();
		canvas.save();
		canvas.clipRect(edgeX, 0, width, height);
		canvas.drawBitmap(right, 0, 0, null);
		canvas.restore();
		canvas.drawLine(edgeX, 0, edgeX, height, edgePaint);
	}
}
