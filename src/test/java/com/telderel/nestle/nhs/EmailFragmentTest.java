/*
 * Tests of the e-mail screen reached from the tools menu. A send goes out as an ACTION_SEND
 * wrapped in a chooser started for result, blank fields stop it with a toast, and only finished
 * tests get a section of the body. openFromTools opens the screen and waits until it is ready,
 * chooser fills the address and captures the chooser request, and send returns the body text that
 * CalculatorTest also reuses.
 */
package com.telderel.nestle.nhs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static com.telderel.nestle.nhs.App.text;
import static com.telderel.nestle.nhs.App.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results sent by e-mail, from the tools menu; the calculator's origin is driven in CalculatorTest. */
@RunWith(RobolectricTestRunner.class)
public class EmailFragmentTest {

    @Test
    public void toolsEmailSendsThroughTheChooserAndKeepsTheAddress() {
        MainActivity main = App.start();
        App.storePatient("F", 40, 60, 60, 165);
        // A protein coefficient of 1.0 g/kg for the 60 kg patient gives the 60.0 g/día that the
        // body must show.
        CalculatorTest.store(main, "PROTEIN_NEEDS", 1, 0, String.format("%.2f", 1.0));
        App.waitFor(CalculatorTest.done(main, "PROTEIN_NEEDS"));
        openFromTools(main);

        // On the first visit no address has been kept yet, and the subject carries today's date as
        // yyyy/MM/dd.
        assertEquals("", text(main, R.id.etEmail));
        assertTrue(text(main, R.id.etSubject).contains(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        ShadowActivity.IntentForResult chooser = chooser(main, "dietista@hospital.es");
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Arrays.asList("dietista@hospital.es"), Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // P-1 is the patient id that App.storePatient writes.
        assertTrue(body, body.contains("ID: P-1"));
        assertTrue(body, body.contains("Requerimientos proteicos\nResultado: 60.0 g/día"));

        // A RESULT_OK from the chooser swaps the form for the sending panel, and btnResend brings
        // the form back.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, view(main, R.id.llSendingEmail).getVisibility());
        assertEquals(View.GONE, view(main, R.id.llFormEmail).getVisibility());
        view(main, R.id.btnResend).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.llFormEmail).getVisibility());

        // Leaving and coming back shows the address typed before, so the screen keeps it between
        // visits.
        main.onBackPressed();
        openFromTools(main);
        assertEquals("dietista@hospital.es", text(main, R.id.etEmail));
    }

    @Test
    public void anEmptyAddressOrSubjectShowsTheToastAndSendsNothing() {
        MainActivity main = App.start();
        App.storePatient("F", 40, 60, 60, 165);
        // A finished IMC answer gives the screen a section to send.
        CalculatorTest.store(main, "IMC", 1, 0, null);
        App.waitFor(CalculatorTest.done(main, "IMC"));
        openFromTools(main);
        String error = main.getString(R.string.error_mail_form);

        // With both fields blank, the error toast shows and no activity is started.
        view(main, R.id.btnSendEmail).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Clearing the toast record makes the next assertion see only the second toast.
        ShadowToast.reset();
        ((TextView) view(main, R.id.etEmail)).setText("dietista@hospital.es");
        ((TextView) view(main, R.id.etSubject)).setText("");
        view(main, R.id.btnSendEmail).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onlyFinishedTestsGetASection() {
        MainActivity main = App.start();
        App.storePatient("F", 40, 60, 60, 165);
        for (int q = 0; q < 10; q++) {
            CalculatorTest.store(main, "EAT", q, 1, null);   // all 10 questions
        }
        CalculatorTest.store(main, "IMC", 1, 0, null);
        CalculatorTest.store(main, "MNA", 0, 1, null);       // 1 of 6
        CalculatorTest.store(main, "GET", 1, 0, null);       // FA without FE
        CalculatorTest.store(main, "NRS", 0, 1, null);       // no disease severity
        App.waitFor(CalculatorTest.done(main, "EAT"));
        openFromTools(main);

        String body = send(main, "dietista@hospital.es");
        // Finished tests appear as a title followed by a Resultado line.
        assertTrue(body, body.contains("EAT-10\nResultado:"));
        assertTrue(body, body.contains("Índice de masa corporal (IMC)\nResultado:"));
        // Partial MNA, GET with only FA, NRS without severity and an unsaved recommendation each
        // leave no section.
        assertFalse(body, body.contains("MNA"));
        assertFalse(body, body.contains("Gasto energético total"));
        assertFalse(body, body.contains("NRS 2002"));
        assertFalse(body, body.contains("Recomendación nutricional"));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private static void openFromTools(final MainActivity main) {
        // a screen left with back is gone once its exit animation ends
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(EmailFragment.class.getName()) == null;
            }
        });
        // From home the tools button is tapped first; a test that went back from the e-mail screen
        // is already on the tools screen.
        if (!(App.content(main) instanceof ToolsFragment)) {
            view(main, R.id.btnTools).performClick();
        }
        // The tools entry to e-mail and the e-mail screen's send button share the id btnSendEmail,
        // so the wait checks the fragment type too.
        view(main, R.id.btnSendEmail).performClick();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.content(main) instanceof EmailFragment && view(main, R.id.btnSendEmail).isEnabled();
            }
        });
    }

    /** Types the address on the open e-mail screen, sends, and returns the chooser's request. */
    private static ShadowActivity.IntentForResult chooser(final MainActivity main, String address) {
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(main, R.id.btnSendEmail).isEnabled();
            }
        });
        ((TextView) view(main, R.id.etEmail)).setText(address);
        view(main, R.id.btnSendEmail).performClick();
        // Sending starts the chooser for a result, and reading it here also removes it from the
        // queue of started activities.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started;
    }

    /** Sends from the open e-mail screen and returns the text handed to the mail app. */
    static String send(MainActivity main, String address) {
        // The mail intent sits inside the chooser under EXTRA_INTENT, and its EXTRA_TEXT is the
        // body.
        Intent send = chooser(main, address).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }
}
