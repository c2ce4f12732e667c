/*
 * Text view that applies a custom font. It reads a default font name from the theme's
 * fontableTextViewStyle and passes it, together with the XML attributes and FontableTextView
 * styleable, to UiUtil.setCustomFont.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.utils.UiUtil;

public class FontableTextView extends AppCompatTextView {

    public FontableTextView(Context context) {
        this(context, null);
    }

    public FontableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.fontableTextViewStyle);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue typedValue = new TypedValue();
        String fontName = null;
        // The theme lookup always uses fontableTextViewStyle, whatever defStyleAttr was passed.
        // recycle releases the TypedArray once the single font string has been copied out.
        if (context.getTheme().resolveAttribute(R.attr.fontableTextViewStyle, typedValue, true)) {
            TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.font});
            fontName = arr.getString(0);
            arr.recycle();
        }

        UiUtil.setCustomFont(this, context, attrs, R.styleable.FontableTextView, 0, fontName);
    }
}
