/*
 * Checks the protein needs tool for a 70 kg patient. Picking a situation from the list dialog sets
 * the coefficient range and its default, and the coefficient text and SeekBar follow each other.
 * The result is the weight times the coefficient. Return saves one PROTEIN_NEEDS row holding the
 * situation position and the coefficient text, and marks the tool as done.
 */
package com.telderel.nestle.nhs;

import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.telderel.nestle.nhs.data.NhsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.telderel.nestle.nhs.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProteinNeedsFragmentTest {

    @Test
    public void situationAndCoefficientGiveTheGramsAndReturnSavesThem() {
        final MainActivity main = App.start();
        // The current weight of 70 kg is the factor behind every result below.
        App.storePatient("F", 80, 70, 70, 160);
        App.content(main).getView().findViewById(R.id.btnTools).performClick();
        App.content(main).getView().findViewById(R.id.btnToolReqs).performClick();
        final View protein = App.content(main).getView();
        final EditText coef = (EditText) protein.findViewById(R.id.etProteinCoef);
        SeekBar bar = (SeekBar) protein.findViewById(R.id.sbProteinCoef);
        // The dialog is opened only once the coefficient field has its first value.
        App.waitFor(() -> coef.length() > 0);

        // Fifth situation: 1.2 to 2.0 g/kg/día, 1.5 by default.
        protein.findViewById(R.id.btnProteinCoefType).performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lvDialogFactorList);
        // Position 4 is the fifth situation, whose range is 1.2 to 2.0.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, list.getItemIdAtPosition(4));
        App.waitFor(() -> !dialog.isShowing());
        assertEquals("PACIENTE CRÍTICO (1,2-2,0)", text(protein, R.id.btnProteinCoefType));
        assertEquals(" (1.2 - 2.0)", text(protein, R.id.tvProteinCoefInstructions));
        assertEquals("1.50", coef.getText().toString());
        // The bar counts hundredths above the range minimum: (1.50 − 1.20) × 100 = 30, and 70 ×
        // 1.5 = 105.0.
        assertEquals(30, bar.getProgress());
        assertEquals("105.0", text(protein, R.id.tvResultScore));

        // One step of the bar to the right (80 steps / 20 = 4 hundredths).
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Progress 34 gives 1.20 + 0.34 = 1.54, and 70 × 1.54 = 107.8.
        assertEquals("1.54", coef.getText().toString());
        assertEquals("107.8", text(protein, R.id.tvResultScore));

        coef.setText("1,6");
        // The comma is rewritten as a dot, the bar moves to (1.6 − 1.2) × 100 = 40, and 70 × 1.6 =
        // 112.0.
        assertEquals("1.6", coef.getText().toString());
        assertEquals(40, bar.getProgress());
        assertEquals("112.0", text(protein, R.id.tvResultScore));

        protein.findViewById(R.id.btnReturn).performClick();
        final Button tool = (Button) App.content(main).getView().findViewById(R.id.btnToolReqs);
        App.waitFor(() -> shadowOf(tool.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.check_on);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NhsContract.AnswerEntry.CONTENT_URI,
                null, "test = ?", new String[]{"PROTEIN_NEEDS"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            // number holds the situation's list position, 4, and extra1 holds the coefficient text
            // last shown, "1.6".
            assertEquals(4, c.getInt(c.getColumnIndex("number")));
            assertEquals("1.6", c.getString(c.getColumnIndex("extra1")));
        }
    }
}
