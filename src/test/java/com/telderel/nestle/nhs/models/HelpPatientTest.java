/*
 * Checks the estimated weight for a man and a woman with the same three measurements.
 */
package com.telderel.nestle.nhs.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpPatientTest {

    @Test
    public void estimatedWeightTakesTheSexFactorAndRoundsToTheNearestKilo() {
        // 0.5759 * 30 + 1.2452 * 35 + 0.5263 * 100 - 32.9241 = 80.565; minus 4.8689 once for a man, twice for a woman
        assertEquals(76, HelpPatient.getEstimatedWeight(30, 35, 100, true));
        // 75.696 rounds to 76, and 80.565 - 9.7378 = 70.827 rounds to 71.
        assertEquals(71, HelpPatient.getEstimatedWeight(30, 35, 100, false));
    }
}
