/*
 * Platform CheckBox that, on API levels below 17, widens its left padding when attached to a
 * window.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.calvotor.common_lib.util.Utils;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds Utils.dipToPx(context, 30) to the left padding and keeps the other sides; on API 17
        // and later padding is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPadding(getPaddingLeft() + Utils.dipToPx(getContext(), 30), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
    }
}
