/*
 * Checks TestIntake.getScoreConsumption: the answers at keys 0 to 3 are weighted 0.225, 0.35, 0.15
 * and 0.275 and summed, and the answers at keys 4 and 5 add nothing.
 */
package com.telderel.nestle.nhs.models;

import org.junit.Test;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

public class TestIntakeTest {

    /** Answers to the six questions in order; null leaves a question out. */
    private static TreeMap<Integer, Answer> answers(Integer... numbers) {
        TreeMap<Integer, Answer> answers = new TreeMap<>();
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null) {
                // Keys 0 to 3 get the CONSUMPTION type and keys 4 and 5 get SUPPLEMENTS; the key
                // is also passed as the last argument.
                answers.put(i, new Answer(numbers[i], "true", null, i < 4 ? "CONSUMPTION" : "SUPPLEMENTS", i));
            }
        }
        return answers;
    }

    @Test
    public void mealsAreWeightedAndSupplementsAndHydrationDoNotCount() {
        assertEquals(22.5f, TestIntake.getScoreConsumption(answers(100)), 1e-4f);
        assertEquals(35f, TestIntake.getScoreConsumption(answers(null, 100)), 1e-4f);
        assertEquals(15f, TestIntake.getScoreConsumption(answers(null, null, 100)), 1e-4f);
        assertEquals(27.5f, TestIntake.getScoreConsumption(answers(null, null, null, 100)), 1e-4f);
        // The four weights add up to 1, so four answers of 100 give 100 whatever keys 4 and 5
        // hold; as the single-answer checks show, a missing key adds nothing.
        assertEquals(100f, TestIntake.getScoreConsumption(answers(100, 100, 100, 100, 0, 250)), 1e-4f);
        // 0.225 * 75 + 0.35 * 50 + 0.15 * 25 + 0.275 * 0
        assertEquals(38.125f, TestIntake.getScoreConsumption(answers(75, 50, 25, 0, 0, 100)), 1e-4f);
    }
}
