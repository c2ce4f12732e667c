/*
 * Provides UI helpers. It loads fonts from assets/fonts through a shared cache and applies them to
 * views based on XML attributes, picking bold or italic variants by file name. It also shrinks a
 * button's compound drawables to fit its size. It builds titles whose last word is drawn as a
 * smaller superscript.
 */
package com.telderel.nestle.nhs.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class UiUtil {

    public static final String TAG = "UiUtil";
    // Cache of the loaded fonts
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();

    /**
     * Reads the font name from the given styleable attribute, falling back to defaultFontName,
     * then applies it to the view through the private overload.
     */
    public static void setCustomFont(View view, Context context, AttributeSet attrs, int[] attributeSet, int attrHandle, String defaultFontName) {
        TypedArray a = context.obtainStyledAttributes(attrs, attributeSet);
        String customFont = a.getString(attrHandle);
        if (customFont == null && defaultFontName != null) {
            customFont = defaultFontName;
        }
        a.recycle();

        TypedArray t = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
        // BOLD
        if (t.getInt(0, -1) == Typeface.BOLD) {
            if (customFont != null) {
                customFont = customFont.replace("Regular", "Bold");
            }
        } else // ITALIC
            if (t.getInt(0, -1) == Typeface.ITALIC) {
                if (customFont != null) {
                    customFont = customFont.replace("Regular", "Italic");
                }
            }

        // With neither an attribute nor a default, the view keeps its current typeface.
        if (customFont != null) {
            setCustomFont(view, context, customFont);
        }

        t.recycle();

    }

    /**
     * Returns false for an empty name or any exception while loading, after logging it. A view
     * that is not a TextView is left unchanged yet still returns true.
     */
    private static boolean setCustomFont(View view, Context ctx, String asset) {
        if (TextUtils.isEmpty(asset)) {
            return false;
        }
        Typeface tf = null;

        try {
            tf = getFont(ctx, asset);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(tf);
            } else if (view instanceof EditText) {
                ((EditText) view).setTypeface(tf);
            } else if (view instanceof Button) {
                ((Button) view).setTypeface(tf);
            }

        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + asset, e);
            return false;
        }
        return true;
    }

    public static Typeface getFont(Context pContext, String fontname) {

        // Lookup and load run under one lock so concurrent callers do not load the same font
        // twice. A cleared reference falls through to a reload that replaces the entry.
        synchronized (fontCache) {
            if (fontCache.get(fontname) != null) {
                SoftReference<Typeface> tf = fontCache.get(fontname);
                if (tf.get() != null) {
                    return tf.get();
                }
            }

            // The asset path is "fonts/" plus the name; a missing asset throws, which the private
            // setter catches.
            Typeface tf = Typeface.createFromAsset(pContext.getAssets(), "fonts/" + fontname);
            fontCache.put(fontname, new SoftReference<Typeface>(tf));

            return tf;
        }

    }

    /**
     * Array indices follow getCompoundDrawables order: left, top, right, bottom. Call this after
     * layout, since before it the button's size is 0, which gives scale 0 and an empty drawable.
     */
    public static void scaleButtonDrawables(Button button,
                                            double coefficientByHeight) {
        Drawable[] drawables = button.getCompoundDrawables();

        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];

            if (drawable == null) {
                continue;
            }

            Rect result = drawables[i].getBounds();
            int drawableIntrinsicWidth = drawables[i].getIntrinsicWidth();
            int drawableIntrinsicHeight = drawables[i].getIntrinsicHeight();

            if (drawableIntrinsicHeight <= 0 || drawableIntrinsicWidth <= 0) {
                continue;
            }
            float scale;
            // Side drawables are fitted to the button height, and top and bottom ones to its
            // width. Example: height 100, coefficient 0.5 and a 40x80 drawable give scale 0.625,
            // so the new size is 25x50.
            if (i == 0 || i == 2) // left or right
            {
                scale = (float) (button.getHeight() * coefficientByHeight)
                        / drawableIntrinsicHeight;
            } else {
                scale = (float) (button.getWidth() * coefficientByHeight)
                        / drawableIntrinsicWidth;
            }

            // Drawables that already fit are left as they are; scaling only shrinks.
            if (scale >= 1)
                continue;

            int width = (int) (drawableIntrinsicWidth * scale);
            int height = (int) (drawableIntrinsicHeight * scale);

            // Offsets by half the size lost, centring the image in its old box: (40-25)*0.5
            // truncates to 7, and (80-50)*0.5 gives 15.
            result.left += (int) ((double) (drawableIntrinsicWidth - width) * 0.5f);
            result.top += (int) ((double) (drawableIntrinsicHeight - height) * 0.5f);
            result.right = result.left + width;
            result.bottom = result.top + height;

            drawables[i].setBounds(result);
        }
    }

    /**
     * Splits at the last space: the text before it is uppercased, and from the space to the end it
     * is superscript at 70% size. For example, "protein g/kg" becomes "PROTEIN" followed by a
     * raised " g/kg". Without a space the whole title is uppercased and has no spans.
     */
    public static SpannableStringBuilder buildProteinCoefTitleUppercase(String title) {
        int indexSuperScript = title.lastIndexOf(" ");
        String aux1 = indexSuperScript >= 0 ? title.substring(0, indexSuperScript) : title;
        String aux2 = indexSuperScript >= 0 ? title.substring(indexSuperScript, title.length()) : "";
        SpannableStringBuilder ssb = new SpannableStringBuilder(aux1.toUpperCase() + aux2);
        if (indexSuperScript >= 0) {
            ssb.setSpan(new SuperscriptSpan(), indexSuperScript, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.7f), indexSuperScript, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Same superscript styling as the uppercase variant but keeps the title's case; the span
     * starts at the space, so it includes it.
     */
    public static SpannableStringBuilder buildProteinCoefTitle(String title) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        int indexSuperScript = title.lastIndexOf(" ");
        if (indexSuperScript >= 0) {
            ssb.setSpan(new SuperscriptSpan(), indexSuperScript, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.7f), indexSuperScript, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
