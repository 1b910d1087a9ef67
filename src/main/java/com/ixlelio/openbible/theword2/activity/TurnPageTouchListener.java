/*
 * Turns book pages on touches of pageFlipView. On a press it draws the current page into
 * firstCanvas, moves the book reader one page back or forward according to isBackwardTap, draws
 * the new page into secondCanvas and hands both bitmaps with the new pageIndex to pageFlipView.
 * Unless it returned early, the event then goes to pageFlipView.onTouchEvent, whose result is
 * returned. Touches on any other view return false.
 */
package com.ixlelio.openbible.theword2.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixlelio.openbible.theword2.R;

import java.io.IOException;

class TurnPageTouchListener implements View.OnTouchListener {
	final TurnPageActivity activity;
	
	TurnPageTouchListener(TurnPageActivity activity) {
		this.activity = activity;
	}
		
	@Override
	@SuppressLint("WrongCall")
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = false;	
		if( view == activity.pageFlipView ) {
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {
				// A press below contentHeight returns false as unhandled, and no page is drawn.
				if( event.getY() > activity.contentHeight ) return false ;
				activity.pageFlipView.startTouch();
				activity.pageFlipView.setTouchPoint(event.getX(),
						event.getY());

				activity.bookReader.drawPage(activity.firstCanvas, activity.pageIndex.intValue(), false) ;
				if (activity.pageFlipView.isBackwardTap()) {
					try {
						if (activity.toast != null) {
							activity.toast.cancel();
						}
						activity.bookReader.previousPage() ;
						// pageIndex never drops below 1: from 3 it goes to 2, and from 1 it stays
						// 1.
						if (activity.pageIndex.intValue() != 1) {
							activity.pageIndex = activity.pageIndex - 1;
						}
						Log.e("harlow", "prePage()");
					} catch (IOException e) {
						Log.e("com.harlow.turnpage.TurnPageActivity",
								"onTouch->prePage error" + e);
					}
					// While the reader is playing, the listener returns before drawing the second
					// page or calling updatePages.
					if (activity.bookReader.isPlaying()) {
						Log.e("harlow", "the first page");
						return false;
					}
					activity.bookReader.drawPage(activity.secondCanvas, activity.pageIndex.intValue(), false) ;
				} else {
					try {
						activity.bookReader.nextPage() ;
						if (activity.pageIndex == activity.lastPage) {
							// The reminder toast is kept in activity.toast so a later backward tap
							// can cancel it. The press then stops without incrementing pageIndex
							// or updating pages.
							activity.toast = Toast.makeText(activity, activity.getResources().getString(R.string.last_page_reminder), Toast.LENGTH_SHORT);
	    					activity.toast.show();
							return false;
						}
						activity.pageIndex = activity.pageIndex + 1;
					} catch (IOException e) {
						Log.e("com.harlow.turnpage.TurnPageActivity",
								"onTouch->nextPage error" + e);
					}
					activity.bookReader.drawPage(activity.secondCanvas, activity.pageIndex.intValue(), false) ;
				}
				activity.pageFlipView.updatePages(activity.firstPageBitmap, activity.secondPageBitmap, activity.pageIndex.intValue());
				Log.e("harlow", "harlow pageIndex = " + activity.pageIndex);
			} else {
				if( event.getAction() == MotionEvent.ACTION_UP ) {
					// On a lift with audio on, message 4 is posted for 500 ms later, and
					// TurnPageHandler then starts the media player.
					if (!activity.audioOff) {
						activity.handler.sendEmptyMessageDelayed(4, 500);
					}
				}
			}
			handled = activity.pageFlipView.onTouchEvent(event);
		}
		return handled;	
	}
}
