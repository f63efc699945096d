/*
 * FrameLayout subclass with only the context-and-attributes constructor that layout inflation
 * calls.
 */
package com.brimevo.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SpeeddialView extends FrameLayout {

    public SpeeddialView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
