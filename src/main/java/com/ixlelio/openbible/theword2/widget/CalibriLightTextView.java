/*
 * TextView that switches to the Calibri Light font from the APK assets only when built with an
 * AttributeSet, as from layout XML; the context-only constructor keeps the default typeface.
 */
package com.ixlelio.openbible.theword2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the Calibri Light font from the assets.
 */
public class CalibriLightTextView extends TextView {
    public CalibriLightTextView(Context context) {
        super(context);
    }

    public CalibriLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "Calibri_Light.TTF"));
    }
}
