/*
 * Edit text that applies a custom font. Its default font name comes from the style bound to
 * fontableEditTextStyle in the theme and goes, together with the XML attributes, to
 * UiUtil.setCustomFont.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.utils.UiUtil;

public class FontableEditText extends AppCompatEditText {

    public FontableEditText(Context context) {
        this(context, null);
    }

    public FontableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.fontableEditTextStyle);
    }

    public FontableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue typedValue = new TypedValue();
        String fontName = null;
        // This lookup ignores the defStyleAttr argument and always resolves fontableEditTextStyle.
        // A missing attribute or a style without a font leaves fontName null.
        if (context.getTheme().resolveAttribute(R.attr.fontableEditTextStyle, typedValue, true)) {
            TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.font});
            fontName = arr.getString(0);
            arr.recycle();
        }

        UiUtil.setCustomFont(this, context, attrs, R.styleable.FontableEditText, 0, fontName);
    }
}
