/*
 * Edit text whose soft keyboard shows an action key in place of the enter key. It rewrites the
 * editor options after the parent has built the input connection.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class ActionFontableEditText extends FontableEditText {
    public ActionFontableEditText(Context context) {
        super(context);
    }

    public ActionFontableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionFontableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // imeActions holds exactly the action bits, so XOR clears them from the options before
            // DONE is set.
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Multi-line fields set IME_FLAG_NO_ENTER_ACTION so that enter inserts a newline; clearing
        // it makes the keyboard show the action instead. Example: options 0x40000006 become 6.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }
}
