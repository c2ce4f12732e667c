/*
 * Button that applies a custom font. It takes a default font name from the style the theme assigns
 * to fontableButtonStyle and passes it, with the XML attributes, to UiUtil.setCustomFont.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.utils.UiUtil;

public class FontableButton extends AppCompatButton {

    public FontableButton(Context context) {
        this(context, null);
    }

    public FontableButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.fontableButtonStyle);
    }

    public FontableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedValue typedValue = new TypedValue();
        String fontName = null;
        // The theme lookup always uses fontableButtonStyle, whatever defStyleAttr was passed in.
        // fontName stays null if the theme lacks that attribute or its style sets no font.
        if (context.getTheme().resolveAttribute(R.attr.fontableButtonStyle, typedValue, true)) {
            TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.font});
            fontName = arr.getString(0);
            arr.recycle();
        }

        UiUtil.setCustomFont(this, context, attrs, R.styleable.FontableButton, 0, fontName);
    }
}
