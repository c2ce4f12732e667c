/*
 * Checks TestNutriqol on 17 items, each with an answer A and a weight B. A counts -1, 0 or +1,
 * reversed from the tenth item on, and B values 0, 1 and 2 weigh 1, 2 and 3. The weighted sum is
 * scaled to 0 to 100, a missing part gives -1, and each score gets a description band.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestNutriqolTest {

    /** 17 items: part A of items 1-9, part A of items 10-17, part B of items 1-9, part B of items 10-17. */
    private static TreeMap<Integer, HashMap<String, Integer>> answers(int a1to9, int a10to17, int b1to9, int b10to17) {
        // Keys 0 to 16 stand for items 1 to 17, so key 9 is item 10, the first reversed item.
        TreeMap<Integer, HashMap<String, Integer>> answers = new TreeMap<>();
        for (int i = 0; i < 17; i++) {
            HashMap<String, Integer> item = new HashMap<>();
            item.put("A", i < 9 ? a1to9 : a10to17);
            item.put("B", i < 9 ? b1to9 : b10to17);
            answers.put(i, item);
        }
        return answers;
    }

    @Test
    public void itemsFromTheTenthAreReversedAndPartBWeighsOneToThree() {
        // Agreeing (2) counts +1 on items 1-9 and -1 on items 10-17; disagreeing (0) the other way round.
        assertEquals(100, TestNutriqol.getScore(answers(2, 0, 2, 2)));
        assertEquals(0, TestNutriqol.getScore(answers(0, 2, 2, 2)));
        // Every expected score here matches (sum + 51) × 100 / 102 with the fraction dropped. Sums
        // of 51, -51 and 0 give 100, 0 and 50, a sum of 3 gives 52.9 shown as 52, and a sum of 25
        // gives 74.5 shown as 74.
        assertEquals(50, TestNutriqol.getScore(answers(1, 1, 2, 2)));
        // Agreeing everywhere: 9 x 3 - 8 x 3 = 3, so 52.9.
        assertEquals(52, TestNutriqol.getScore(answers(2, 2, 2, 2)));
        // Weights 1 on items 1-9 and 2 on items 10-17: 9 + 16 = 25, so 74.5.
        assertEquals(74, TestNutriqol.getScore(answers(2, 0, 0, 1)));

        TreeMap<Integer, HashMap<String, Integer>> partOnly = answers(2, 0, 2, 2);
        // Removing part B from the last item makes the score -1, so every item needs both parts.
        partOnly.get(16).remove("B");
        assertEquals(-1, TestNutriqol.getScore(partOnly));
    }

    @Test
    public void bands() {
        Context c = RuntimeEnvironment.getApplication();
        // The scores pair across each edge: 0-20 very poor, 21-39 poor, 40-60 acceptable, 61-80
        // good and 81-100 excellent.
        int[] scores = {0, 20, 21, 39, 40, 60, 61, 80, 81, 100};
        int[] bands = {R.string.score_very_poor, R.string.score_very_poor, R.string.score_poor, R.string.score_poor,
                R.string.score_acceptable, R.string.score_acceptable, R.string.score_good, R.string.score_good,
                R.string.score_excellent, R.string.score_excellent};
        for (int i = 0; i < scores.length; i++) {
            assertEquals("score " + scores[i], c.getString(bands[i]), TestNutriqol.getScoreDescription(c, scores[i]));
        }
    }
}
