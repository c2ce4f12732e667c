/*
 * Checks TestImc: the index from kilograms and centimetres, its one-decimal text, -1 for a zero
 * height, and the description string each index gets, with one set of bands up to age 65 and
 * another from 66.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestImcTest {

    /**
     * Pairs each score with the string resource expected for it; the message names the score and
     * the age, so a failure shows which boundary broke.
     */
    private static void assertBands(int age, double[] scores, int[] bands) {
        Context c = RuntimeEnvironment.getApplication();
        for (int i = 0; i < scores.length; i++) {
            assertEquals("IMC " + scores[i] + ", age " + age, c.getString(bands[i]),
                    TestImc.getScoreDescription(c, scores[i], age));
        }
    }

    @Test
    public void scoreFromKilogramsAndCentimetres() {
        // 70 / 1.75² = 70 / 3.0625 = 22.857, and its text rounds that to one decimal.
        assertEquals(22.857, TestImc.getScore(70, 175), 0.001);
        assertEquals("22.9", TestImc.getScoreToString(TestImc.getScore(70, 175)));
        assertEquals(-1, TestImc.getScore(70, 0), 0);
        assertEquals("", TestImc.getScoreToString(-1));
    }

    @Test
    public void adultBandsUpToSixtyFive() {
        // The scores come in pairs across each adult edge: 18.5, 25, 27, 30, 35, 40 and 50 each
        // open the next of eight bands, so a band includes its lower edge.
        assertBands(65,
                new double[]{18.4, 18.5, 24.9, 25.0, 26.9, 27.0, 29.9, 30.0, 34.9, 35.0, 39.9, 40.0, 49.9, 50.0},
                new int[]{R.string.imc_result_description_1, R.string.imc_result_description_2,
                        R.string.imc_result_description_2, R.string.imc_result_description_3,
                        R.string.imc_result_description_3, R.string.imc_result_description_4,
                        R.string.imc_result_description_4, R.string.imc_result_description_5,
                        R.string.imc_result_description_5, R.string.imc_result_description_6,
                        R.string.imc_result_description_6, R.string.imc_result_description_7,
                        R.string.imc_result_description_7, R.string.imc_result_description_8});
    }

    @Test
    public void elderlyBandsAboveSixtyFive() {
        // From age 66 the edges are 16, 17, 18.5, 22.1, 27.1, 30, 35, 40 and 50, giving ten bands,
        // and 22.0 and 27.0 stay in the lower band. Age 65 still gets the adult bands, so the
        // elderly set starts above 65.
        assertBands(66,
                new double[]{15.9, 16.0, 16.9, 17.0, 18.4, 18.5, 22.0, 22.1, 27.0, 27.1, 29.9, 30.0, 34.9, 35.0,
                        39.9, 40.0, 49.9, 50.0},
                new int[]{R.string.imc_result_description_elder_1, R.string.imc_result_description_elder_2,
                        R.string.imc_result_description_elder_2, R.string.imc_result_description_elder_3,
                        R.string.imc_result_description_elder_3, R.string.imc_result_description_elder_4,
                        R.string.imc_result_description_elder_4, R.string.imc_result_description_elder_5,
                        R.string.imc_result_description_elder_5, R.string.imc_result_description_elder_6,
                        R.string.imc_result_description_elder_6, R.string.imc_result_description_elder_7,
                        R.string.imc_result_description_elder_7, R.string.imc_result_description_elder_8,
                        R.string.imc_result_description_elder_8, R.string.imc_result_description_elder_9,
                        R.string.imc_result_description_elder_9, R.string.imc_result_description_elder_10});
    }
}
