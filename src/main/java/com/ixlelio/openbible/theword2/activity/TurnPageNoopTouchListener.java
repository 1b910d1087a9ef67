/*
 * Returning true marks every touch as handled, so the attached view's own onTouchEvent is never
 * reached through this listener.
 */
package com.ixlelio.openbible.theword2.activity;

import android.view.MotionEvent;
import android.view.View;

class TurnPageNoopTouchListener implements View.OnTouchListener {
	final TurnPageActivity activity;
	
	TurnPageNoopTouchListener(TurnPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// consume every touch event
		return true;
	}
}
