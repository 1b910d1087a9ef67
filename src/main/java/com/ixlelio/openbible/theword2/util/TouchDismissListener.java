package com.ixlelio.openbible.theword2.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch interceptor for the rate popup; keeps a reference to it but never acts on touches.
 */
class TouchDismissListener implements View.OnTouchListener {

    final RatePopup popup;

    TouchDismissListener(RatePopup popup)
    {
        this.popup = popup;
    }

    // Never consumes the touch, so it is handled by the popup as usual.
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }
}
