/*
 * Checks the intake assessment reached from the tools menu, where a quick three-way answer and the
 * detailed question list each store their own rows and each clears the other's. intakeFromTools
 * seeds a patient and opens the screen, row scrolls the RecyclerView until a position is bound,
 * and press wraps a click in the pressed state the toggles need. rows reads every stored answer
 * whose test name begins with INTAKE. The second test reads the adapter's in-memory answers to see
 * which question number the hydration answer carries.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.models.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntakeAssessmentTest {

    @Test
    public void quickAnswerAndDetailedTestEachReplaceTheOther() {
        // intakeFromTools leaves the quick-answer preview on screen, where btnAnswer2 is the
        // second of the three choices.
        final MainActivity started = intakeFromTools();

        // Quick answer: the second of the three.
        App.content(started).getView().findViewById(R.id.btnAnswer2).performClick();
        final Button tool = (Button) App.content(started).getView().findViewById(R.id.btnToolVal);
        App.waitFor(() -> shadowOf(tool.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.check_on);
        // The second of the three choices is stored as number 1 for question 1 under the test
        // INTAKE.
        assertEquals(Arrays.asList("INTAKE 1:1"), rows());

        // The six questions.
        tool.performClick();
        App.content(started).getView().findViewById(R.id.btnDoTest).performClick();
        // Turned before any question is answered.
        final MainActivity main = App.turn();
        final RecyclerView questions = (RecyclerView) App.content(main).getView().findViewById(R.id.rvTest);
        // The question rows are looked up only once no loader is still running.
        App.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        // Adapter positions run one ahead of the stored question numbers: position 1 is saved as
        // question 0, position 6 as question 5, and position 7 holds the end button.
        row(questions, 1).findViewById(R.id.btnIntake100).performClick();  // breakfast 100, protein yes
        row(questions, 2).findViewById(R.id.btnIntake50).performClick();  // lunch 50
        press(row(questions, 2).findViewById(R.id.btnConsumedNo));  // no protein
        row(questions, 3).findViewById(R.id.btnIntake100).performClick();  // snack 100
        row(questions, 4).findViewById(R.id.btnIntake50).performClick();  // dinner 50
        press(row(questions, 4).findViewById(R.id.btnConsumedYes));
        press(row(questions, 5).findViewById(R.id.btnSupplementsYes));
        ((EditText) row(questions, 5).findViewById(R.id.etSupplements)).setText("Un batido al día");
        row(questions, 6).findViewById(R.id.btnGlass6).performClick();  // 6 glasses
        // Six glasses show as 1.50 l, which is stored below as 150 for question 5.
        assertEquals("1.50 l", ((TextView) row(questions, 6).findViewById(R.id.tvTotalGlasses)).getText().toString());
        row(questions, 7).findViewById(R.id.btnTestEnd).performClick();

        final View result = App.content(main).getView();
        App.waitFor(() -> ((TextView) result.findViewById(R.id.tvResultScore)).length() > 0);
        // 0.225 * 100 + 0.35 * 50 + 0.15 * 100 + 0.275 * 50
        assertEquals("68.75%", ((TextView) result.findViewById(R.id.tvResultScore)).getText().toString());
        // Only lunch, answered no for protein, is listed as insufficient protein, the supplements
        // line is followed by the typed text on its own line, and hydration drops the trailing
        // zero the question row showed.
        assertEquals("- Ingesta proteica insuficiente: SI en comida\n- Toma suplementos: SI\nUn batido al día\n"
                        + "- Hidratación: 1.5 l",
                ((TextView) result.findViewById(R.id.tvResultDescription)).getText().toString());
        // The detailed test's rows replace the quick INTAKE row, leaving only INTAKE_HELP rows for
        // questions 0 to 5, with the supplements question stored as number 0.
        assertEquals(Arrays.asList("INTAKE_HELP 0:100", "INTAKE_HELP 1:50", "INTAKE_HELP 2:100", "INTAKE_HELP 3:50",
                "INTAKE_HELP 4:0", "INTAKE_HELP 5:150"), rows());

        // Back in the tools, the quick answer derived from 68.75 % is the second; choosing the first replaces the test.
        result.findViewById(R.id.btnReturn).performClick();
        App.content(main).getView().findViewById(R.id.btnToolVal).performClick();
        final View preview = App.content(main).getView();
        // The preview derives its selected choice from the stored 68.75 % and lands on the second
        // of the three.
        App.waitFor(() -> preview.findViewById(R.id.btnAnswer2).isSelected());
        preview.findViewById(R.id.btnAnswer1).performClick();
        // Choosing the first answer must leave a single INTAKE row with number 0, with every
        // INTAKE_HELP row gone.
        App.waitFor(() -> rows().equals(Arrays.asList("INTAKE 1:0")));
    }

    @Test
    public void hydrationAnswerIsFoundByItsOwnQuestionType() {
        final MainActivity main = intakeFromTools();
        App.content(main).getView().findViewById(R.id.btnDoTest).performClick();
        final RecyclerView questions = (RecyclerView) App.content(main).getView().findViewById(R.id.rvTest);
        App.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        press(row(questions, 5).findViewById(R.id.btnSupplementsYes));
        row(questions, 6).findViewById(R.id.btnGlass6).performClick();

        // getAnswers is a TreeMap keyed by Integer, but the filter selects by questionType rather
        // than by key, so the check covers the number the hydration answer itself carries.
        TreeMap<Integer, Answer> answers = ((TestAdapter) questions.getAdapter()).getAnswers();
        // With supplements and glasses answered, exactly one answer has the hydration type, and
        // its question number is 5.
        assertEquals(Arrays.asList(5), answers.values().stream()
                .filter(a -> Defines.QUESTION_INTAKE_TYPE_HYDRATION.equals(a.questionType))
                .map(a -> a.questionNumber).collect(Collectors.toList()));
    }

    /** With a patient stored, opens the intake assessment from the tools menu. */
    private static MainActivity intakeFromTools() {
        MainActivity main = App.start();
        // The patient is a 70-year-old man, 68 kg now, 75 kg usually and 170 cm tall; with a
        // patient stored, the tool opens directly instead of the patient form.
        App.storePatient("M", 70, 68, 75, 170);
        App.content(main).getView().findViewById(R.id.btnTools).performClick();
        App.content(main).getView().findViewById(R.id.btnToolVal).performClick();
        return main;
    }

    /** The view of the question list's row at position, laid out and bound. */
    private static View row(final RecyclerView list, final int position) {
        // scrollToPosition alone does not bind the row, so each poll advances the main looper by
        // 20 ms and lets layout run until a holder exists for the position.
        list.scrollToPosition(position);
        App.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Callers fetch the row again for each action instead of keeping the returned view.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap: the toggles record an answer only while pressed. */
    private static void press(View toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    /** The stored intake answers as "test question:number". */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NhsContract.AnswerEntry.CONTENT_URI,
                null, "test LIKE 'INTAKE%'", null, "test, question_number")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("test")) + " " + c.getInt(c.getColumnIndex("question_number"))
                        + ":" + c.getInt(c.getColumnIndex("number")));
            }
        }
        return rows;
    }
}
