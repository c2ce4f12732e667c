/*
 * Exercises the navigation drawer of MainActivity and provides small helpers that PatientFormTest
 * reuses. clickMenu taps a drawer row by position and idles the main looper, so the screen change
 * has happened before the caller checks App.content. screen returns the current content view, type
 * fills an EditText, dialog fetches the latest dialog and rows counts the rows behind a content
 * URI. The tests map positions 0 to 8 to home, tools, patient form, vademecum, bibliography, legal
 * page, contact, delete all and exit. They also check that deleting and exiting ask first and wipe
 * the patient, answers and recommendations only once confirmed.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.models.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of MainActivity: its screens, the legal notice, deleting all data and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    /**
     * This method is package-private so PatientFormTest can import it statically.
     */
    static void clickMenu(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.menuDrawer);
        // The row view comes from the adapter, so performItemClick receives the view, position and
        // id that a real tap would give.
        View item = drawer.getAdapter().getView(position, null, drawer);
        drawer.performItemClick(item, position, drawer.getItemIdAtPosition(position));
        // Idling the main looper runs the work the click queued, so the caller can check
        // App.content right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View screen(MainActivity main) {
        return App.content(main).getView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        // The cast holds only while the newest dialog is a support AlertDialog, so callers use it
        // right after a click that opens one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static int rows(Uri uri) {
        // With null projection, selection and order the query counts every row behind uri; for an
        // item URI such as a single recommendation row the count is 1 or 0.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Searches depth-first for a TextView whose text equals text exactly; a match that is not
     * shown does not end the search, so a visible copy elsewhere still counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void menuItemsOpenTheirScreensAndTheCalculatorAsksForThePatientFirst() {
        final MainActivity main = App.start();

        clickMenu(main, 1);
        assertTrue(App.content(main) instanceof ToolsFragment);
        clickMenu(main, 3);
        assertTrue(App.content(main) instanceof VademecumCatsListFragment);
        clickMenu(main, 4);
        assertTrue(App.content(main) instanceof BibliographyFragment);
        // Position 5 is skipped here because it leaves the app for the legal page, which has its
        // own test.
        clickMenu(main, 6);
        assertTrue(App.content(main) instanceof ContactFragment);
        clickMenu(main, 0);
        assertTrue(App.content(main) instanceof HomeFragment);

        // Position 2 opens the patient form, and once a complete patient is accepted the
        // calculator preview follows.
        clickMenu(main, 2);
        assertTrue(App.content(main) instanceof PatientFormFragment);
        View form = screen(main);
        type(form, R.id.etPatientId, "C-2");
        form.findViewById(R.id.rbPatientGenderFemale).performClick();
        type(form, R.id.etPatientAge, "66");
        // The height is typed in metres, matching how the form displays it.
        type(form, R.id.etPatientHeight, "1.60");
        type(form, R.id.etPatientWeightNow, "58");
        type(form, R.id.etPatientWeightUsual, "60");
        form.findViewById(R.id.btnPatientAccept).performClick();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.content(main) instanceof CalculatorPreviewFragment;
            }
        });
    }

    @Test
    public void legalItemOpensTheLegalNoticePage() {
        MainActivity main = App.start();

        clickMenu(main, 5);

        // The legal item starts an ACTION_VIEW intent for the legal_url string instead of changing
        // the fragment.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(main.getString(R.string.legal_url)), view.getData());
    }

    @Test
    public void deleteAllAsksFirstThenWipesTheDataAndShowsHome() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 72, 80, 170);
        // One answer and one recommendation are seeded beside the patient, so the wipe can be
        // checked on all three tables.
        ContentValues answer = new ContentValues();
        answer.put(NhsContract.AnswerEntry.COLUMN_TEST, "IMC");
        answer.put(NhsContract.AnswerEntry.COLUMN_QUESTION_NUMBER, 1);
        answer.put(NhsContract.AnswerEntry.COLUMN_QUESTION_TYPE, "");
        answer.put(NhsContract.AnswerEntry.COLUMN_NUMBER, 0);
        main.getContentResolver().insert(NhsContract.AnswerEntry.CONTENT_URI, answer);
        ContentValues recommendation = new ContentValues();
        // Each recommendation column is filled with "1", so the insert has a value for each.
        for (String column : new String[]{"type", "needs_caloric", "needs_protein", "product_name",
                "product_format", "product_flavors", "covered_caloric", "covered_protein"}) {
            recommendation.put(column, "1");
        }
        Uri recommendationRow = main.getContentResolver().insert(NhsContract.RecommendationEntry.CONTENT_URI, recommendation);
        // Contact is opened first, so reaching HomeFragment after the wipe shows that the delete
        // itself navigated home.
        clickMenu(main, 6);

        clickMenu(main, 7);
        // Declining the confirmation must leave each table with its one row and the patient still
        // marked done.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(NhsContract.PatientEntry.CONTENT_URI));
        assertEquals(1, rows(NhsContract.AnswerEntry.CONTENT_URI));
        assertEquals(1, rows(recommendationRow));
        assertTrue(Patient.getInstance().isDone());

        clickMenu(main, 7);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.content(main) instanceof HomeFragment;
            }
        });
        assertEquals(0, rows(NhsContract.PatientEntry.CONTENT_URI));
        assertEquals(0, rows(NhsContract.AnswerEntry.CONTENT_URI));
        assertEquals(0, rows(recommendationRow));
        // The in-memory Patient must be cleared too, not only its table row.
        assertFalse(Patient.getInstance().isDone());
    }

    @Test
    public void exitAsksFirstThenWipesTheDataAndFinishes() {
        final MainActivity main = App.start();
        App.storePatient("F", 80, 50, 55, 155);

        // Exit, at position 8, also asks for confirmation; once confirmed, the activity finishes
        // and the patient table is empty.
        clickMenu(main, 8);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals(0, rows(NhsContract.PatientEntry.CONTENT_URI));
    }

    @Test
    public void bibliographyAndContactShowTheirTexts() {
        MainActivity main = App.start();

        clickMenu(main, 4);
        View bibliography = screen(main);
        assertTrue(shows(bibliography, main.getString(R.string.label_references_title)));
        for (int id : new int[]{R.string.references_mna_title, R.string.references_mna_text1,
                R.string.references_mna_text3, R.string.references_nutriqol_title, R.string.references_nutriqol_text,
                R.string.references_intake_text1, R.string.references_intake_text2, R.string.references_intake_text3}) {
            assertTrue(shows(bibliography, main.getString(id)));
        }
        Spanned title = (Spanned) ((TextView) bibliography.findViewById(R.id.textReferencesMnaTitle)).getText();
        // The first SuperscriptSpan in the MNA title must cover exactly the registered mark.
        SuperscriptSpan mark = title.getSpans(0, title.length(), SuperscriptSpan.class)[0];
        assertEquals("®", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString());

        clickMenu(main, 6);
        assertTrue(shows(screen(main), main.getString(R.string.label_contact_title)));
        assertTrue(shows(screen(main), main.getString(R.string.label_contact_text)));
    }
}
