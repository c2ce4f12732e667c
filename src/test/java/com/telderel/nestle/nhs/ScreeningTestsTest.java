/*
 * Drives each screening tool through the real MainActivity under Robolectric, tapping views as a
 * person would and then checking both the screen and the rows held by the answers provider. Each
 * test starts through startWithPatient, which stores a patient whose age and weight feed the
 * BMI-based items, and reaches a tool via openTool. Helpers share the current activity in main,
 * and every lookup goes through App.content(main), so main must be reassigned whenever the
 * activity is replaced. Taps, question rows and screen changes wait through App.waitFor before
 * asserting, and stored reads the provider directly to compare saved answers by question number
 * and type.
 */
package com.telderel.nestle.nhs;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.InfoDialogFragment;
import com.telderel.nestle.nhs.services.AnswersIService;
import com.telderel.nestle.nhs.services.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screening test as a person runs it: from Home's tools button to the result and back to the tools menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreeningTestsTest {

    /**
     * All eight tool buttons on the tools menu; the loops over this array check that only the
     * expected ones carry the done mark.
     */
    private static final int[] TOOL_BUTTONS = {R.id.btnToolNutriqol, R.id.btnToolEat, R.id.btnToolImc,
            R.id.btnToolNrs, R.id.btnToolMna, R.id.btnToolGet, R.id.btnToolReqs, R.id.btnToolVal};

    /**
     * Activity under test, set by startWithPatient and replaced after App.turn; view, screen and
     * checked all read through it.
     */
    private MainActivity main;

    @Test
    public void toolsMenuFollowsStoredAnswersShowsInfoAndOpensEmailOnceATestIsDone() {
        startWithPatient(40, 60);
        tap(view(R.id.btnTools));
        screen(ToolsFragment.class);
        // With a fresh patient and no stored answers, no tool may show the check mark.
        for (int id : TOOL_BUTTONS) {
            assertFalse(checked(id));
        }

        // While no test is done, the email button does not leave the tools screen.
        tap(view(R.id.btnSendEmail));
        assertTrue(App.content(main) instanceof ToolsFragment);

        tap(view(R.id.btnToolsInfo));
        Dialog info = infoDialog();
        assertEquals(string(R.string.home_menu1), text(info, R.id.tvDialogTitle));
        String all = text(info, R.id.tvDialogText);
        // The tools info must contain a tool name, the extended NRS name and the intake
        // description.
        assertTrue(all.contains(string(R.string.tool_eat)) && all.contains(string(R.string.tool_nrs_extended))
                && all.contains(string(R.string.description_intake)));
        tap(info.findViewById(R.id.btnOk));

        // A complete EAT-10 and an incomplete MNA land in the provider.
        List<ContentValues> rows = new ArrayList<>();
        // The answer helper writes an empty question_type, so these ten rows are stored under the
        // keys "0" to "9".
        for (int q = 0; q < 10; q++) {
            rows.add(answer("EAT", q, 1));
        }
        rows.add(answer("MNA", 0, 1));
        AnswersIService.startSaveAnswers(main, rows);
        // Saving goes through the service, so the mark is awaited; only EAT, with all ten items,
        // is marked, while MNA, with one answer, is not.
        App.waitFor(() -> checked(R.id.btnToolEat));
        for (int id : TOOL_BUTTONS) {
            assertEquals(id == R.id.btnToolEat, checked(id));
        }

        // Once one test is done, the email screen opens.
        tap(view(R.id.btnSendEmail));
        screen(EmailFragment.class);
    }

    @Test
    public void nutriqolFromInstructionsThroughPartsAAndBToItsResult() {
        startWithPatient(40, 60);
        // NUTRIQOL opens on its instructions, and the return button there leads on to the question
        // list.
        openTool(R.id.btnToolNutriqol, NutriqolInstructionsFragment.class);
        assertEquals(string(R.string.nutriqol_instructions_title), text(view(R.id.nutriqol_instructions_title)));
        tap(view(R.id.btnReturn));
        screen(NutriqolQuestionListFragment.class);

        // "De acuerdo" on all 17 items; "Muy importante" on items 1-9, "Poco importante" on 10-17.
        for (int q = 0; q < 17; q++) {
            // Item numbers start at adapter position 1, so row q + 1 must show number q + 1.
            View row = question(q + 1);
            assertEquals(String.valueOf(q + 1), text(row.findViewById(R.id.tvQuestionNumber)));
            tap(row.findViewById(R.id.btnAnswerA3));
            tap(row.findViewById(q < 9 ? R.id.btnAnswerB3 : R.id.btnAnswerB1));
        }
        // With 17 items at positions 1 to 17, the end button sits in the footer at position 18.
        end(18);

        screen(NutriqolResultFragment.class);
        // (9 x 3 - 8 x 1) x 100 / 102 + 50 = 68.6
        assertShows("68", R.id.tvResultScore);
        assertEquals(string(R.string.score_good), text(view(R.id.tvResultDescription)));
        // Each item stores a part A row and a part B row, hence 34 keys. The last item, number 16
        // zero-based, got A3 and B1, stored as 2 and 0, so a button's number is stored one lower.
        TreeMap<String, Integer> nutriqol = stored("NUTRIQOL");
        assertEquals(34, nutriqol.size());
        assertEquals(Integer.valueOf(2), nutriqol.get("16A"));
        assertEquals(Integer.valueOf(0), nutriqol.get("16B"));
        checkInfoAndToolsMark(string(R.string.tool_nutriqol), R.id.btnToolNutriqol);
    }

    @Test
    public void mnaWithTheBmiItemFromThePatient() {
        startWithPatient(75, 55); // IMC 20.2: 1 point
        openTool(R.id.btnToolMna, MnaQuestionListFragment.class);

        // Position 6 is the BMI item, and its answer comes from the patient's BMI of 20.2 (55 /
        // 1.65²). Child 1 is therefore already selected and disabled.
        View bmi = question(6);
        RecyclerView bmiAnswers = bmi.findViewById(R.id.rvAnswers);
        assertTrue(bmiAnswers.getChildAt(1).isSelected());
        assertFalse(bmiAnswers.getChildAt(1).isEnabled());

        int[] choices = {1, 2, 1, 1, 2}; // points 1 + 2 + 1 + 2 (fixed) + 2
        for (int q = 0; q < choices.length; q++) {
            RecyclerView answers = question(q + 1).findViewById(R.id.rvAnswers);
            // Row q + 1 gets child choices[q] for the first five items; the BMI row is left out,
            // since tap fails on a disabled view.
            tap(answers.getChildAt(choices[q]));
        }
        // Six items at positions 1 to 6 put the end button at position 7.
        end(7);

        screen(MnaResultFragment.class);
        assertShows("9", R.id.tvResultScore);
        assertEquals(string(R.string.result_regular_mna), text(view(R.id.tvResultDescription)));
        // Stored keys are zero-based question numbers with an empty type, and the stored number is
        // the tapped child index, so row q + 1 maps to key q with value choices[q].
        TreeMap<String, Integer> expected = new TreeMap<>();
        for (int q = 0; q < choices.length; q++) {
            expected.put(String.valueOf(q), choices[q]);
        }
        // The BMI item at position 6 is saved under key "5" with its preselected index 1.
        expected.put("5", 1);
        assertEquals(expected, stored("MNA"));
        checkInfoAndToolsMark(string(R.string.tool_mna).toUpperCase(), R.id.btnToolMna);
    }

    @Test
    public void eatTenItemsOnTheZeroToFourScale() {
        startWithPatient(40, 60);
        openTool(R.id.btnToolEat, EatQuestionListFragment.class);

        // One indicator per value from 0 to 4; q % 5 runs the first five items through 0 to 4 and
        // the second five through 0 to 4 again.
        int[] indicators = {R.id.vIndicator0, R.id.vIndicator1, R.id.tvIndicator2, R.id.vIndicator3, R.id.tvIndicator4};
        for (int q = 0; q < 10; q++) {
            tap(question(q + 1).findViewById(indicators[q % 5]));
        }
        View last = question(10);
        // btnDown lowers the last item from 4 to 3, which is why its stored value below is 3.
        tap(last.findViewById(R.id.btnDown));
        assertTrue(last.findViewById(R.id.vIndicator3).isSelected());
        end(11);

        screen(EatResultFragment.class);
        assertShows("19", R.id.tvResultScore); // 0+1+2+3+4 + 0+1+2+3+3
        // Key "9" is the tenth item, stored after the btnDown change.
        assertEquals(Integer.valueOf(3), stored("EAT").get("9"));
        checkInfoAndToolsMark(string(R.string.tool_eat), R.id.btnToolEat);
    }

    @Test
    public void imcFromThePatientWithTheElderlyBand() {
        startWithPatient(75, 55);
        openTool(R.id.btnToolImc, ImcFragment.class);

        // Weight and height come from the stored patient: 55 kg, and 165 cm shown in metres as
        // 1.65.
        assertEquals("55", text(view(R.id.etPatientWeightNow)));
        assertEquals("1.65", text(view(R.id.etPatientHeight)));
        // 55 / (1.65 x 1.65) = 55 / 2.7225 = 20.20, shown with one decimal.
        assertEquals("20.2", text(view(R.id.tvResultScore)));
        // Up to 65 years 20.2 is normal weight; above, it is insufficient weight.
        assertEquals(string(R.string.imc_result_description_elder_4), text(view(R.id.tvResultDescription)));
        checkInfoAndToolsMark(string(R.string.tool_imc), R.id.btnToolImc);
    }

    @Test
    public void nrsThroughTheWeightLossScreen() {
        startWithPatient(75, 60); // IMC 22.0: the last question waits for a YES
        openTool(R.id.btnToolNrs, NrsQuestionListFragment.class);

        // The fourth question stays hidden until question 1 is answered YES, and the wait covers
        // the delay before it appears.
        assertEquals(View.INVISIBLE, question(4).getVisibility());
        tap(question(1).findViewById(R.id.btnYes));
        App.waitFor(() -> question(4).getVisibility() == View.VISIBLE);
        tap(question(2).findViewById(R.id.btnNo));
        tap(question(3).findViewById(R.id.btnNo));
        tap(question(4).findViewById(R.id.btnNo));
        // Four questions put the end button at position 5; with question 1 answered YES, the flow
        // goes on to the weight-loss screen.
        end(5);

        screen(NrsWeightLossFragment.class);
        tap(view(R.id.btnAnswer2)); // more than 5 % in 2 months: 2 points
        screen(NrsDiseaseSeverityFragment.class);
        tap(view(R.id.btnAnswer2)); // mild: 1 point
        screen(NrsResultFragment.class);

        assertShows("4", R.id.tvResultScore); // 2 + 1 + 1 for age 75
        // The description names the category of each answer chosen: answer 2 on weight loss reads
        // Moderado, and answer 2 on severity reads Leve.
        assertEquals(string(R.string.deterioration_nutritional_status) + ": Moderado\n"
                + string(R.string.disease_severity) + ": Leve", text(view(R.id.tvResultDescription)));
        // A total of 4 leads to the first conclusion; the intake case below, with 2, leads to the
        // second.
        assertEquals(string(R.string.result_nrs_conclusion1), text(view(R.id.tvResultConclusion)));
        checkInfoAndToolsMark(string(R.string.tool_nrs_extended), R.id.btnToolNrs);
    }

    @Test
    public void nrsThroughTheIntakeAssessment() {
        startWithPatient(40, 60);
        openTool(R.id.btnToolNrs, NrsQuestionListFragment.class);
        // Turned before any NRS answer is stored.
        main = App.turn();
        screen(NrsQuestionListFragment.class);

        tap(question(1).findViewById(R.id.btnNo));
        tap(question(2).findViewById(R.id.btnYes));
        tap(question(3).findViewById(R.id.btnNo));
        tap(question(4).findViewById(R.id.btnNo));
        end(5);

        // With question 2 answered YES rather than question 1, the flow goes to the intake screen
        // instead of the weight-loss screen.
        screen(NrsIntakeFragment.class);
        tap(view(R.id.btnStart));
        screen(IntakePreviewFragment.class);
        tap(view(R.id.btnAnswer3)); // intake answer 2: 2 points
        screen(NrsDiseaseSeverityFragment.class);
        tap(view(R.id.btnAnswer1)); // absent: 0 points
        screen(NrsResultFragment.class);

        // 2 points for intake plus 0 for severity; at age 40 no point is added, unlike the age 75
        // case above.
        assertShows("2", R.id.tvResultScore);
        assertEquals(string(R.string.deterioration_nutritional_status) + ": Moderado\n"
                + string(R.string.disease_severity) + ": Ausente", text(view(R.id.tvResultDescription)));
        assertEquals(string(R.string.result_nrs_conclusion2), text(view(R.id.tvResultConclusion)));
    }

    @Test
    public void endingWithQuestionsUnansweredWarnsAndSavesNothing() {
        startWithPatient(75, 55);
        openTool(R.id.btnToolMna, MnaQuestionListFragment.class);
        RecyclerView answers = question(1).findViewById(R.id.rvAnswers);
        // Only the first of the five answerable items is answered before ending.
        tap(answers.getChildAt(0));
        end(7);
        assertWarnedAndNothingSaved("MNA", MnaQuestionListFragment.class);
    }

    @Test
    public void nutriqolWithOnlyPartAOfEachItemWarnsAndSavesNothing() {
        startWithPatient(40, 60);
        openTool(R.id.btnToolNutriqol, NutriqolInstructionsFragment.class);
        tap(view(R.id.btnReturn));
        screen(NutriqolQuestionListFragment.class);
        for (int q = 0; q < 17; q++) {
            // Only part A of each item is answered, so every part B is left empty.
            tap(question(q + 1).findViewById(R.id.btnAnswerA3));
        }
        end(18);
        assertWarnedAndNothingSaved("NUTRIQOL", NutriqolQuestionListFragment.class);
    }

    @Test
    public void eatAnswersSetToNullLeaveEveryItemAtZero() {
        startWithPatient(40, 60);
        openTool(R.id.btnToolEat, EatQuestionListFragment.class);
        // The adapter is reached directly so that setAnswers(null) can be tested without any tap.
        TestAdapter adapter = (TestAdapter) ((RecyclerView) view(R.id.rvTest)).getAdapter();
        adapter.setAnswers(null);
        // After a null, getAnswers must give all ten EAT items, keys 0 to 9, each at 0.
        TreeMap<Integer, Integer> zeros = new TreeMap<>();
        for (int q = 0; q < 10; q++) {
            zeros.put(q, 0);
        }
        assertEquals(zeros, adapter.getAnswers());
    }

    /**
     * Shared check for an early end: the latest dialog shows the empty-answers message, no started
     * service ran, nothing was stored for the test, and the question list is still on screen.
     */
    private void assertWarnedAndNothingSaved(String test, Class<? extends Fragment> screen) {
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(string(R.string.error_answers_empty), text(warning, android.R.id.message));
        // StartedServices.run must report 0 here, meaning ending did not queue a save.
        assertEquals(0, StartedServices.run());
        assertTrue(stored(test).isEmpty());
        assertTrue(screen.isInstance(App.content(main)));
    }

    // ---- steps a person takes ----

    private void startWithPatient(int age, int weight) {
        // The patient is stored after the activity starts: female, the given age and current
        // weight, usual weight 60 and height 165.
        main = App.start();
        App.storePatient("F", age, weight, 60, 165);
    }

    /**
     * Goes from Home to the tools menu to the tool button, then waits for the tool's first screen.
     */
    private void openTool(int toolButton, Class<? extends Fragment> first) {
        tap(view(R.id.btnTools));
        screen(ToolsFragment.class);
        tap(view(toolButton));
        screen(first);
    }

    /** The result's info button shows the test's dialog; the return button leads to the tools menu, marked. */
    private void checkInfoAndToolsMark(String title, int toolButton) {
        tap(view(R.id.btnTestInfo));
        Dialog info = infoDialog();
        assertEquals(title, text(info, R.id.tvDialogTitle));
        tap(info.findViewById(R.id.btnClose));
        // Waits until the dialog has closed so that the return button is tapped on the result
        // screen.
        App.waitFor(() -> !info.isShowing());

        tap(view(R.id.btnReturn));
        screen(ToolsFragment.class);
        // The mark follows the saved answers, so it is awaited rather than checked at once.
        App.waitFor(() -> checked(toolButton));
    }

    /**
     * Refuses to tap what a person could not: a missing, hidden or disabled view fails the test.
     */
    private static void tap(View v) {
        assertNotNull(v);
        assertTrue("not shown", v.isShown());
        assertTrue("disabled", v.isEnabled());
        // Pressed state is set around the click, as a real touch would set it.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        // Every tap ends with one App.waitFor call before the next step runs.
        App.waitFor(() -> true);
    }

    /** Scrolls the question list to an adapter position and returns its row, once laid out and unlocked. */
    private View question(final int position) {
        final RecyclerView list = (RecyclerView) view(R.id.rvTest);
        App.waitFor(() -> list.getAdapter() != null);
        // Scrolling first makes the row exist; a row off screen has no view holder.
        list.scrollToPosition(position);
        // Also waits for layout and adapter updates to settle, so the row returned is not about to
        // be rebound.
        App.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View overlay = row.findViewById(R.id.disableOverlay);
        // A visible disableOverlay means the row is locked, and the test fails rather than tapping
        // through it.
        assertTrue("locked", overlay == null || overlay.getVisibility() != View.VISIBLE);
        return row;
    }

    /** Waits for the answers saved to reach the screen. */
    private void assertShows(final String expected, final int id) {
        // If the wait ends in an AssertionError, the assertEquals below reports the expected and
        // the shown text instead.
        try {
            App.waitFor(() -> expected.equals(text(view(id))));
        } catch (AssertionError timedOut) {
            assertEquals(expected, text(view(id)));
        }
    }

    private void end(int footerPosition) {
        // The end button lives in the list footer and is reached like a question row.
        tap(question(footerPosition).findViewById(R.id.btnTestEnd));
    }

    private void screen(final Class<? extends Fragment> type) {
        // Also waits for the fragment's view, so that later view lookups do not hit null.
        App.waitFor(() -> type.isInstance(App.content(main)) && App.content(main).getView() != null);
    }

    private View view(int id) {
        return App.content(main).getView().findViewById(id);
    }

    private Dialog infoDialog() {
        // Waits for both the dialog fragment, found by its tag, and a showing dialog, so that
        // neither is still on its way.
        App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG) != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private boolean checked(int toolButton) {
        Button button = (Button) view(toolButton);
        // A tool counts as done when its left compound drawable was created from check_on.
        return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.check_on;
    }

    // ---- what the person sees, what lands in the provider ----

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return text(d.findViewById(id));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Uses raw column names and an empty question_type, so stored reads these rows back under keys
     * with no type suffix.
     */
    private static ContentValues answer(String test, int question, int number) {
        ContentValues v = new ContentValues();
        v.put("test", test);
        v.put("question_number", question);
        v.put("question_type", "");
        v.put("number", number);
        return v;
    }

    /** Stored answers of one test: question number and type to number. */
    private static TreeMap<String, Integer> stored(String test) {
        // The key joins the question number with its type: 16 and "A" give "16A", and an empty
        // type gives just "5". The TreeMap keeps the keys sorted as strings.
        TreeMap<String, Integer> rows = new TreeMap<>();
        // Reads the provider directly, bypassing the app's screens.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                NhsContract.AnswerEntry.CONTENT_URI, null, "test = ?", new String[]{test}, null)) {
            while (c.moveToNext()) {
                rows.put(c.getInt(c.getColumnIndex("question_number")) + c.getString(c.getColumnIndex("question_type")),
                        c.getInt(c.getColumnIndex("number")));
            }
        }
        return rows;
    }
}
