/*
 * Covers the patient form from both of its entry points. Inside MainActivity it opens when a tool
 * or the calculator needs a patient; inside PatientActivity it opens when the header user button
 * shows the stored patient. The tests type through the drawer helpers and check that each EditText
 * and its SeekBar follow each other. They then verify the Patient instance, the patient table and
 * the screen shown next. Wiping is driven through PatientActivity's result, which the tests
 * deliver to MainActivity by hand with receiveResult.
 */
package com.telderel.nestle.nhs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.models.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.telderel.nestle.nhs.App.text;
import static com.telderel.nestle.nhs.MainActivityDrawerTest.clickMenu;
import static com.telderel.nestle.nhs.MainActivityDrawerTest.dialog;
import static com.telderel.nestle.nhs.MainActivityDrawerTest.rows;
import static com.telderel.nestle.nhs.MainActivityDrawerTest.screen;
import static com.telderel.nestle.nhs.MainActivityDrawerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient form, in MainActivity (before a tool or the calculator) and in PatientActivity (header user button). */
@RunWith(RobolectricTestRunner.class)
public class PatientFormTest {

    /**
     * The form keeps each SeekBar's position equal to the typed value in whole units: years,
     * kilograms or centimetres.
     */
    private static int progress(View root, int id) {
        return ((SeekBar) root.findViewById(id)).getProgress();
    }

    @Test
    public void formBeforeAToolSavesTheTypedPatientAndOpensTheTool() {
        final MainActivity main = App.start();
        clickMenu(main, 1);
        // With no patient stored, the IMC tool opens the patient form first, and accepting the
        // form continues to ImcFragment.
        screen(main).findViewById(R.id.btnToolImc).performClick();
        assertTrue(App.content(main) instanceof PatientFormFragment);
        View form = screen(main);

        type(form, R.id.etPatientId, "H-7");
        form.findViewById(R.id.rbPatientGenderMale).performClick();
        type(form, R.id.etPatientAge, "70");
        assertEquals(70, progress(form, R.id.sbPatientAge));
        // A right key moves the age bar by its key increment, and the age text must follow the
        // bar.
        form.findViewById(R.id.sbPatientAge).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The expected text is read from the bar, so the test does not depend on the step size.
        assertEquals(String.valueOf(progress(form, R.id.sbPatientAge)), text(form, R.id.etPatientAge));
        // A decimal comma is rewritten as a dot, and 1.13 m sets the height bar to 113.
        type(form, R.id.etPatientHeight, "1,13");
        assertEquals("1.13", text(form, R.id.etPatientHeight));
        assertEquals(113, progress(form, R.id.sbPatientHeight));
        type(form, R.id.etPatientWeightUsual, "80");
        type(form, R.id.etPatientWeightNow, "72");
        assertEquals(72, progress(form, R.id.sbPatientWeightNow));
        assertTrue(form.findViewById(R.id.llWeightLoss).isShown());
        // The loss is (usual − current) / usual: (80 − 72) / 80 = 10 %.
        assertEquals("10%", text(form, R.id.tvPatientWeightLoss));
        // The age after the key step is read back so the saved patient can be compared against it.
        int age = Integer.parseInt(text(form, R.id.etPatientAge));

        form.findViewById(R.id.btnPatientAccept).performClick();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.content(main) instanceof ImcFragment;
            }
        });

        Patient patient = Patient.getInstance();
        assertTrue(patient.isDone());
        // The gender is stored as "M", the weights as typed and the height in centimetres.
        assertEquals("H-7 M " + age + " 72 80 113", patient.patientId + " " + patient.gender + " " + patient.age + " "
                + patient.weightNow + " " + patient.weightNormal + " " + patient.height);
        try (Cursor c = main.getContentResolver().query(NhsContract.PatientEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("H-7", c.getString(c.getColumnIndex("id_patient")));
            // The database row keeps the same centimetre height, 113.
            assertEquals(113, c.getInt(c.getColumnIndex("height")));
        }
        main.findViewById(R.id.btnHeaderHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.content(main) instanceof HomeFragment);
        // With a patient saved, the home buttons for tools and algorithms are enabled.
        assertTrue(screen(main).findViewById(R.id.btnTools).isEnabled());
        assertTrue(screen(main).findViewById(R.id.btnAlgorithms).isEnabled());
    }

    @Test
    public void weightHelpEstimatesTheCurrentWeightForTheForm() {
        final MainActivity main = App.start();
        clickMenu(main, 2);
        View form = screen(main);
        form.findViewById(R.id.rbPatientGenderFemale).performClick();

        // The weight help replaces the form with PatientHelpFormFragment, which estimates the
        // current weight from arm, calf and abdominal measures.
        form.findViewById(R.id.btnWeightHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.content(main) instanceof PatientHelpFormFragment);
        View help = screen(main);
        type(help, R.id.etPatientArm, "25");
        type(help, R.id.etPatientCalf, "30");
        type(help, R.id.etPatientAbdominal, "90");
        assertEquals(90, progress(help, R.id.sbPatientAbdominal));
        // For a woman, an arm of 25, a calf of 30 and an abdomen of 90 give an estimate of 56.
        assertEquals("56", text(help, R.id.tvPatientWeight));
        help.findViewById(R.id.btnPatientHelpAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(App.content(main) instanceof PatientFormFragment);
        // The form view captured before the help is shown again, so the earlier choices stay on
        // it.
        assertTrue(form.isShown());
        // Accepting the help writes the estimate into the current weight field and its bar.
        assertEquals("56", text(form, R.id.etPatientWeightNow));
        assertEquals(56, progress(form, R.id.sbPatientWeightNow));
    }

    @Test
    public void userButtonShowsTheStoredPatientReadOnlyAndNewWipesIt() {
        final MainActivity main = App.start();
        // storePatient gives the row the id "P-1", which the read-only form shows below.
        App.storePatient("F", 81, 55, 60, 158);
        View user = main.findViewById(R.id.btnHeaderUser);
        assertTrue(user.isShown());
        user.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        // PatientActivity is built by hand from the intent main tried to start, since Robolectric
        // records started activities without launching them.
        final PatientActivity patientActivity = Robolectric.buildActivity(PatientActivity.class, started).setup().get();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return patientActivity.findViewById(R.id.btnHeaderNew).isShown();
            }
        });
        View form = patientActivity.findViewById(R.id.contentPatientFrame);
        // The height of 158 cm shows as 1.58 m, and the usual weight of 60 sets its bar.
        assertEquals("P-1", text(form, R.id.etPatientId));
        assertEquals("1.58", text(form, R.id.etPatientHeight));
        assertEquals(60, progress(form, R.id.sbPatientWeightUsual));
        // The id, the age bar and the weight help are disabled, so the stored patient cannot be
        // edited here.
        assertFalse(form.findViewById(R.id.etPatientId).isEnabled());
        assertFalse(form.findViewById(R.id.sbPatientAge).isEnabled());
        assertFalse(form.findViewById(R.id.btnWeightHelp).isEnabled());

        patientActivity.findViewById(R.id.btnHeaderNew).performClick();
        // Confirming New finishes PatientActivity, and its result code and intent are then passed
        // to main as the activity result.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(patientActivity.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(patientActivity).getResultCode(),
                shadowOf(patientActivity).getResultIntent());

        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the table and the in-memory patient must be cleared before the test checks
                // that home is showing.
                return rows(NhsContract.PatientEntry.CONTENT_URI) == 0 && !Patient.getInstance().isDone();
            }
        });
        assertTrue(App.content(main) instanceof HomeFragment);
    }

    @Test
    public void newFromTheFormWipesTheDataThenOpensThePendingScreen() {
        final MainActivity main = App.start();
        App.storePatient("F", 81, 55, 60, 158);
        // The form is requested with 4 as its argument, and after the wipe the content must be
        // ToolsFragment.
        main.showPatientForm(4);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The result arrives while main is paused, as on return from another activity, and takes
        // effect once main resumes.
        App.mainController.pause();
        // RESULT_OK with the extra NEW set to true is the result that makes main wipe the stored
        // data.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("NEW", true));
        App.mainController.resume();

        // The busy spinner goes once the data is wiped.
        final ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // The last child of the content frame must be a ProgressBar that is no longer shown, which
        // marks the end of the wipe.
        App.waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof ProgressBar
                && !content.getChildAt(content.getChildCount() - 1).isShown());
        assertEquals(0, rows(NhsContract.PatientEntry.CONTENT_URI));
        assertTrue(App.content(main) instanceof ToolsFragment);
    }

    @Test
    public void anIncompleteFormShowsTheErrorAndSavesNothing() {
        MainActivity main = App.start();
        clickMenu(main, 2);
        View form = screen(main);
        type(form, R.id.etPatientId, "E-1");
        type(form, R.id.etPatientAge, "50");
        type(form, R.id.etPatientHeight, "1.80");
        type(form, R.id.etPatientWeightNow, "90");
        type(form, R.id.etPatientWeightUsual, "90");
        // Every rejected attempt shows an error dialog; the first check compares its text, and the
        // later ones only check that a dialog is showing.
        String error = main.getString(R.string.error_patient_form);

        // no gender
        form.findViewById(R.id.btnPatientAccept).performClick();
        // The message view is found through the dialog's decor view; at this point every field
        // except the gender is valid.
        assertEquals(error, text(dialog().getWindow().getDecorView(), android.R.id.message));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // gender, but an empty field
        form.findViewById(R.id.rbPatientGenderMale).performClick();
        // Clearing the usual weight is enough to reject the form even with a gender chosen.
        type(form, R.id.etPatientWeightUsual, "");
        form.findViewById(R.id.btnPatientAccept).performClick();
        assertTrue(dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a height that is no number
        type(form, R.id.etPatientWeightUsual, "90");
        // A lone comma is no number, so the height is rejected.
        type(form, R.id.etPatientHeight, ",");
        form.findViewById(R.id.btnPatientAccept).performClick();
        assertTrue(dialog().isShowing());

        // The looper is idled so that any queued navigation would have run before the checks that
        // the form is still shown and nothing was saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.content(main) instanceof PatientFormFragment);
        assertEquals(0, rows(NhsContract.PatientEntry.CONTENT_URI));
        assertFalse(Patient.getInstance().isDone());
    }
}
