/*
 * Checks TestNrs: when the last screening question is shown, when the screening is complete or
 * ends with no score, the deterioration points taken from the path of answers, the points added
 * for severity and age, the summary text and the conclusion plan. The helpers build screening
 * answers as key-to-YES/NO maps and meal answers as four equal percentages.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestNrsTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * An empty intake map, for checks whose result should not depend on meal answers.
     */
    private static final TreeMap<Integer, Answer> NO_INTAKE = new TreeMap<>();

    /** Screening answers, 1 = YES, in question order. */
    private static TreeMap<Integer, Integer> answers(int... yesNo) {
        TreeMap<Integer, Integer> answers = new TreeMap<>();
        for (int i = 0; i < yesNo.length; i++) {
            answers.put(i, yesNo[i]);
        }
        return answers;
    }

    /**
     * Keys 0 to 3 each hold the same percentage, as a number and as text.
     */
    private static TreeMap<Integer, Answer> meals(int percent) {
        TreeMap<Integer, Answer> intake = new TreeMap<>();
        for (int q = 0; q < 4; q++) {
            intake.put(q, new Answer(percent, String.valueOf(percent), null, "", q));
        }
        return intake;
    }

    @Test
    public void lastQuestionAndEndWithoutScore() {
        // Below IMC 20.5 the last question is always asked; from 20.5 only after an earlier YES.
        assertTrue(TestNrs.showLastAnswer(c, 20.4, null));
        // At IMC 20.5 three NOs hide the question, so the cut lies strictly below 20.5. A YES at
        // key 3 does not count as an earlier YES, but a YES at key 2 does.
        assertFalse(TestNrs.showLastAnswer(c, 20.5, answers(0, 0, 0)));
        assertFalse(TestNrs.showLastAnswer(c, 22.0, answers(0, 0, 0, 1)));
        assertTrue(TestNrs.showLastAnswer(c, 22.0, answers(0, 0, 1)));

        // With a normal IMC, three NOs are complete; at IMC 19 the last question is needed, so
        // three answers are not.
        assertTrue(TestNrs.hasAllAnswers(c, 22.0, answers(0, 0, 0)));
        assertFalse(TestNrs.hasAllAnswers(c, 19.0, answers(0, 0, 0)));

        // All NO with a normal IMC: no score, only the message.
        assertTrue(TestNrs.showEndWithoutScore(c, 22.0, answers(0, 0, 0)));
        // When the screening ends without a score, getScore gives -1 and the extra summary is the
        // message string.
        assertEquals(-1, TestNrs.getScore(c, answers(0, 0, 0), 22.0, -1, NO_INTAKE, -1, -1, 80));
        assertEquals(c.getString(R.string.result_nrs_message),
                TestNrs.getExtraSummary(c, answers(0, 0, 0), 22.0, -1, NO_INTAKE, -1, -1));
        // Once a fourth answer is given at IMC 19, the screening no longer ends without a score.
        assertFalse(TestNrs.showEndWithoutScore(c, 19.0, answers(0, 0, 0, 0)));
    }

    @Test
    public void deteriorationPointsFollowThePath() {
        // Last NO after a weight-loss YES: the weight-loss screen, 1 to 3 points.
        assertEquals(1, TestNrs.getScore(c, answers(1, 0, 0, 0), 22.0, -1, NO_INTAKE, 0, 0, 40));
        // After a weight-loss YES and a last NO, weight-loss answer 0 gives 1 point and answer 2
        // gives 3.
        assertEquals(3, TestNrs.getScore(c, answers(1, 0, 0, 0), 22.0, -1, NO_INTAKE, 2, 0, 40));
        // Last NO otherwise: the intake, its direct answer first, else the meals' consumption.
        assertEquals(2, TestNrs.getScore(c, answers(0, 1, 0, 0), 22.0, 2, meals(100), -1, 0, 40));
        // With no direct intake answer (-1) the meals decide: meals all at 50% give 2 points and
        // meals all at 80% give 0. A direct answer of 2, as in the check above, gives 2 points
        // even with meals at 100%.
        assertEquals(2, TestNrs.getScore(c, answers(0, 1, 0, 0), 22.0, -1, meals(50), -1, 0, 40));
        assertEquals(0, TestNrs.getScore(c, answers(0, 1, 0, 0), 22.0, -1, meals(80), -1, 0, 40));
        // Last YES: the IMC below 20.5, else the intake.
        assertEquals(2, TestNrs.getScore(c, answers(0, 0, 0, 1), 19.0, -1, NO_INTAKE, -1, 0, 40));
        // After a last YES, IMC 19 gives 2 points and IMC 18.4 gives 3; at IMC 22 the score is the
        // direct intake answer, 1.
        assertEquals(3, TestNrs.getScore(c, answers(0, 0, 0, 1), 18.4, -1, NO_INTAKE, -1, 0, 40));
        assertEquals(1, TestNrs.getScore(c, answers(0, 1, 0, 1), 22.0, 1, NO_INTAKE, -1, 0, 40));
    }

    @Test
    public void severityAddsItsPointsAndSeventyYearsAddOne() {
        TreeMap<Integer, Integer> weightLoss = answers(1, 0, 0, 0);
        assertEquals(4, TestNrs.getScore(c, weightLoss, 22.0, -1, NO_INTAKE, 0, 3, 69));
        // Severity 3 adds 3 points to the 1 deterioration point, and age 70 adds one more; age 69
        // does not.
        assertEquals(5, TestNrs.getScore(c, weightLoss, 22.0, -1, NO_INTAKE, 0, 3, 70));

        // The summary names weight-loss answer 0 as Leve and severity 3 as Grave, on two lines.
        assertEquals(c.getString(R.string.deterioration_nutritional_status) + ": Leve\n"
                        + c.getString(R.string.disease_severity) + ": Grave",
                TestNrs.getExtraSummary(c, weightLoss, 22.0, -1, NO_INTAKE, 0, 3));
        // A score of 2 gets the second conclusion and a score of 3 the first.
        assertEquals(c.getString(R.string.result_nrs_conclusion2), TestNrs.getConsluionPlan(c, 2));
        assertEquals(c.getString(R.string.result_nrs_conclusion1), TestNrs.getConsluionPlan(c, 3));
    }
}
