/*
 * Drives the GET screen end to end. A stored male patient prefills the form and the first result,
 * pick chooses the two factor fields through their list dialogs, and getRows reads back what the
 * screen saved. The steps must run in order: Return is tried once with only the first factor
 * chosen, which must warn and save nothing. It is tried again with both factors chosen, which must
 * go back to the tools and store one row per factor.
 */
package com.telderel.nestle.nhs;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telderel.nestle.nhs.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetFragmentTest {

    @Test
    public void factorsChosenShowTheExpenditureAndReturnSavesIt() {
        final MainActivity main = App.start();
        // The arguments run gender, age, current weight, usual weight and height in centimetres,
        // and the form shows the height in metres, so 175 becomes "1.75".
        App.storePatient("M", 30, 70, 72, 175);
        App.content(main).getView().findViewById(R.id.btnTools).performClick();
        App.content(main).getView().findViewById(R.id.btnToolGet).performClick();
        View get = App.content(main).getView();

        assertEquals("30", text(get, R.id.etPatientAge));
        assertEquals("70", text(get, R.id.etPatientWeightNow));
        assertEquals("1.75", text(get, R.id.etPatientHeight));
        assertTrue(((RadioButton) get.findViewById(R.id.rbPatientGenderMale)).isChecked());
        // 9.99 * 70 + 6.25 * 175 - 4.92 * 30 + 5 = 1650.45
        assertEquals("1,650", text(get, R.id.tvResultScore1));

        // Position 1 of the first factor list gives 1.2, which the field then shows after its
        // label.
        pick(get.findViewById(R.id.etFA), 1);
        assertEquals("Movilidad reducida (1.2)", text(get, R.id.etFA));
        get.findViewById(R.id.btnReturn).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.error_answers_empty),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the warning leaves the GET screen in place, and the database must still hold
        // no GET rows.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> true);
        assertEquals(new ArrayList<String>(), getRows());

        // Position 2 of the second factor list gives 1.15; with both factors set, the second
        // result updates at once, before Return is pressed.
        pick(get.findViewById(R.id.etFE), 2);
        // 1650.45 * 1.2 * 1.15 = 2277.62
        assertEquals("2,278", text(get, R.id.tvResultScore2));

        get.findViewById(R.id.btnReturn).performClick();
        final Button tool = (Button) App.content(main).getView().findViewById(R.id.btnToolGet);
        // The tool's left drawable switching to check_on marks GET as done in the tools screen,
        // and the test waits for it before reading the rows.
        App.waitFor(() -> shadowOf(tool.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.check_on);
        // Each row pairs the question number (1 for the first factor, 2 for the second) with the
        // list position picked for it.
        assertEquals(Arrays.asList("1:1", "2:2"), getRows());
    }

    /** Taps the factor field and the list row at position in the dialog it opens. */
    private static void pick(View field, int position) {
        field.performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lvDialogFactorList);
        // The item view comes from the adapter, so the click carries a real row view, position and
        // id, as a tap on the list would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // Waiting for the dialog to close means the next assertion sees the field after the choice
        // is applied.
        App.waitFor(() -> !dialog.isShowing());
    }

    /** The stored GET answers as "question:number". */
    private static List<String> getRows() {
        List<String> rows = new ArrayList<>();
        // Only rows whose test column is "GET" are read, ordered by question number, so the
        // expected list has a fixed order.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NhsContract.AnswerEntry.CONTENT_URI,
                null, "test = ?", new String[]{"GET"}, "question_number")) {
            while (c.moveToNext()) {
                rows.add(c.getInt(c.getColumnIndex("question_number")) + ":" + c.getInt(c.getColumnIndex("number")));
            }
        }
        return rows;
    }
}
