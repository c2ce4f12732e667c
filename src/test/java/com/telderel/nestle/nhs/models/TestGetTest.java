/*
 * Checks TestGet's energy expenditure: a base from weight, height, age and sex, multiplied by two
 * factors, or -1 when a value is missing.
 */
package com.telderel.nestle.nhs.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TestGetTest {

    @Test
    public void expenditureByGenderTimesActivityAndStress() {
        // Men: 9.99 * 70 + 6.25 * 175 - 4.92 * 30 + 5; women: 9.99 * 55 + 6.25 * 160 - 4.92 * 80 - 161.
        assertEquals(1650.45, TestGet.getPartialScore(70, 175, 30, "M"), 1e-6);
        // 549.45 + 1000 - 393.6 - 161 = 994.85 for the woman, and the man's line gives 699.3 +
        // 1093.75 - 147.6 + 5 = 1650.45.
        assertEquals(994.85, TestGet.getPartialScore(55, 160, 80, "F"), 1e-6);
        assertEquals(1650.45 * 1.3 * 0.7, TestGet.getScore(70, 175, 30, "M", 1.3, 0.7), 1e-6);
        assertEquals(994.85 * 1.2 * 1.79, TestGet.getScore(55, 160, 80, "F", 1.2, 1.79), 1e-6);
    }

    @Test
    public void incompletePatientGivesNoExpenditure() {
        // A zero weight, height or age, or an empty sex, gives -1 instead of a figure, and -1
        // formats as an empty string.
        assertEquals(-1, TestGet.getScore(0, 175, 30, "M", 1.2, 1.0), 0);
        assertEquals(-1, TestGet.getScore(70, 0, 30, "F", 1.2, 1.0), 0);
        assertEquals(-1, TestGet.getScore(70, 175, 0, "M", 1.2, 1.0), 0);
        assertEquals(-1, TestGet.getPartialScore(70, 175, 30, ""), 0);
        assertEquals("", TestGet.getScoreToString(-1));
    }
}
