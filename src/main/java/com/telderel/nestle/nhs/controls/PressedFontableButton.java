/*
 * Button that darkens its background while pressed: it sets a colour filter on touch down and
 * clears it on release or cancel. Every event still goes on to the parent handler, so clicks keep
 * firing.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PressedFontableButton extends FontableButton {
    public PressedFontableButton(Context context) {
        super(context);
    }

    public PressedFontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedFontableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Alpha 50 out of 255 gives roughly a 20% grey overlay. SRC_ATOP tints only the
                // background's opaque pixels.
                if (getBackground() != null && isEnabled())
                    getBackground().setColorFilter(Color.argb(50, 66, 66, 66), PorterDuff.Mode.SRC_ATOP);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (getBackground() != null && isEnabled())
                    getBackground().clearColorFilter();
                break;
            }
        }

        return super.onTouchEvent(event);
    }
}
