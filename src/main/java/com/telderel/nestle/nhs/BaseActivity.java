/*
 * Gives every activity that extends it a progress spinner built on first use, the status bar
 * height read from the platform's dimension resource, and calls that hide or show the soft
 * keyboard through InputMethodManager. The spinner is a single view kept in mProgress, so repeated
 * calls toggle its visibility instead of adding more views.
 */
package com.telderel.nestle.nhs;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the app's activities: a busy indicator for the background tasks, the status bar height
 * and the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showProgress(true); after that it stays attached to the content view
     * and only its visibility changes.
     */
    private ProgressBar mProgress;

    /**
     * Shows or hides an indeterminate spinner centred over the content.
     */
    public void showProgress(boolean show) {
        if (mProgress == null) {
            // Hiding before anything was shown has nothing to hide, so no view is built.
            if (!show) {
                return;
            }
            mProgress = new ProgressBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mProgress, params);
        }
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public int getStatusBarHeight() {
        // getIdentifier returns 0 when the name is not found, and the next line turns that into a
        // height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(EditText editText) {
        // Focus comes first because the input method shows the keyboard for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
