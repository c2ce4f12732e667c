/*
 * Compound button that applies a custom font. It reads its default font name through the same
 * theme attribute and FontableButton styleable that FontableButton uses, then hands both to
 * UiUtil.setCustomFont.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.utils.UiUtil;

public class FontableCompoundButton extends CompoundButton {

    public FontableCompoundButton(Context context) {
        this(context, null);
    }

    public FontableCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.fontableButtonStyle);
    }

    public FontableCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue typedValue = new TypedValue();
        String fontName = null;
        // With resolveRefs true, typedValue.data holds the style's resource id, and the font is
        // then read from that style. fontName stays null when the theme has no such style.
        if (context.getTheme().resolveAttribute(R.attr.fontableButtonStyle, typedValue, true)) {
            TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.font});
            fontName = arr.getString(0);
            arr.recycle();
        }

        UiUtil.setCustomFont(this, context, attrs, R.styleable.FontableButton, 0, fontName);
    }
}
