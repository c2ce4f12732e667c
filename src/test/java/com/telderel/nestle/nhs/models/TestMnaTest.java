/*
 * Checks TestMna: the points for each question, their total, and the description band for a total.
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

@RunWith(RobolectricTestRunner.class)
public class TestMnaTest {

    @Test
    public void theFourthQuestionScoresNoughtOrTwoTheOthersTheirAnswer() {
        // Question index 3 maps answer 0 to 0 and answer 1 to 2; every other question scores the
        // answer itself.
        assertEquals(0, TestMna.getPunctuation(3, 0));
        assertEquals(2, TestMna.getPunctuation(3, 1));
        assertEquals(3, TestMna.getPunctuation(1, 3));
        assertEquals(2, TestMna.getPunctuation(4, 2));

        TreeMap<Integer, Integer> best = new TreeMap<>();
        int[] answers = {2, 3, 2, 1, 2, 3};
        for (int q = 0; q < answers.length; q++) {
            best.put(q, answers[q]);
        }
        // The total applies that mapping: answer 1 at index 3 counts as 2, so 2 + 3 + 2 + 2 + 2 +
        // 3 = 14 instead of the plain sum of 13.
        assertEquals(14, TestMna.getScore(best));
    }

    @Test
    public void bands() {
        Context c = RuntimeEnvironment.getApplication();
        // Totals up to 7 are bad, 8 to 11 are regular, and from 12 on they are good.
        assertEquals(c.getString(R.string.result_bad_mna), TestMna.getScoreDescription(c, 7));
        assertEquals(c.getString(R.string.result_regular_mna), TestMna.getScoreDescription(c, 8));
        assertEquals(c.getString(R.string.result_regular_mna), TestMna.getScoreDescription(c, 11));
        assertEquals(c.getString(R.string.result_good_mna), TestMna.getScoreDescription(c, 12));
    }
}
