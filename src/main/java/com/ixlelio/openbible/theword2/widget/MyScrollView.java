/*
 * ScrollView whose only addition is taking a callback from its Context in the XML constructor; the
 * over-scroll override just passes through to ScrollView.
 */
package com.ixlelio.openbible.theword2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ixlelio.openbible.theword2.util.OperationCallback;

public class MyScrollView extends ScrollView{

    private OperationCallback scrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws ClassCastException when the inflating Context does not implement
        // OperationCallback; the other two constructors leave scrollListener null.
        scrollListener = (OperationCallback) context;
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
