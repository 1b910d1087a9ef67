/*
 * Receives open and close notifications for swiped download rows; both callbacks take no action.
 */
package com.ixlelio.openbible.theword2.activity;

import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.SwipeCallback;

class SwipeStateListener implements SwipeCallback {
    final DownActivity activity;

    SwipeStateListener(DownActivity holder) {
        this.activity = holder;
    }

    @Override
    public void onSwipeOpened(int position) {

    }

    @Override
    public void onSwipeClosed(int position) {

    }
}
