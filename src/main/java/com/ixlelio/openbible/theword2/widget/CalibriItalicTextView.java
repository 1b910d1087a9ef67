/*
 * TextView that switches to the Calibri Italic font from the APK assets only when built with an
 * AttributeSet, as from layout XML; the context-only constructor keeps the default typeface.
 */
package com.ixlelio.openbible.theword2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the Calibri Italic font from the assets.
 */
public class CalibriItalicTextView extends TextView {
    public CalibriItalicTextView(Context context) {
        super(context);
    }

    public CalibriItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "Calibri_Italic.TTF"));
    }
}
