/*
 * Robolectric tests that go from the launcher through the splash to MainActivity with App.start.
 * They check the first screen, and they check that accepting the intro clears answers kept from an
 * earlier session. A recursive print helper writes the visible home screen and the drawer items to
 * standard output; this documents the screen without asserting on it.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherThroughSplashShowsHomeAndDrawer() {
        MainActivity main = App.start();

        assertTrue(App.content(main) instanceof HomeFragment);
        ListView drawer = (ListView) main.findViewById(R.id.menuDrawer);
        assertEquals(9, drawer.getAdapter().getCount());

        System.out.println("Home screen:");
        print(App.content(main).getView(), "  ");
        System.out.println("Menu:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + drawer.getAdapter().getItem(i));
        }
    }

    @Test
    public void acceptOnATurnedSplashStillWipesTheLastSessionsData() {
        ContentValues answer = new ContentValues();
        answer.put("test", "EAT");
        answer.put("question_number", 0);
        answer.put("question_type", "");
        answer.put("number", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NhsContract.AnswerEntry.CONTENT_URI, answer);
        // The answer is counted as present before the start, as MainActivityDrawerTest.rows
        // reports it, so the zero after the start shows that the accept removed it.
        assertEquals(1, MainActivityDrawerTest.rows(NhsContract.AnswerEntry.CONTENT_URI));

        // Passing true recreates the splash before the intro is accepted, as happens when the
        // device is turned.
        App.start(true);
        assertEquals(0, MainActivityDrawerTest.rows(NhsContract.AnswerEntry.CONTENT_URI));
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text. Otherwise a clickable view prints its content
        // description in brackets, marked when it is disabled.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + (view.isEnabled() ? "]" : "] (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
