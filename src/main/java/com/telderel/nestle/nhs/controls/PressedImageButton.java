/*
 * Image button that tints its image, not its background, with a translucent grey while pressed,
 * and removes the tint on release or cancel. Disabled buttons skip both steps but still pass the
 * event to the parent handler.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class PressedImageButton extends ImageButton {
    public PressedImageButton(Context context) {
        super(context);
    }

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // setColorFilter here is ImageView's, so it tints the drawable from
                    // getDrawable. It uses the same 50-alpha grey and SRC_ATOP mode as the pressed
                    // button.
                    if (getDrawable() != null && isEnabled())
                        setColorFilter(Color.argb(50, 66, 66, 66), PorterDuff.Mode.SRC_ATOP);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (getDrawable() != null && isEnabled())
                        clearColorFilter();
                    break;
                }
            }
        }

        return super.onTouchEvent(event);
    }
}
