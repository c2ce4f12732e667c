/*
 * Estimates body weight from arm, calf and abdominal perimeters and sex using a fixed linear
 * formula.
 */
package com.telderel.nestle.nhs.models;

public class HelpPatient {

    public static int getEstimatedWeight(int perimeterArm, int perimeterCalf, int perimeterAbdom, boolean male) {
        // The sex term is subtracted once for male and twice otherwise. For example, 30, 35 and 90
        // give 70.43 for male, rounded to 70, and 65.56 otherwise, rounded to 66.
        float estimatedWeight = 0.5759f * perimeterArm + 1.2452f * perimeterCalf + 0.5263f * perimeterAbdom - 4.8689f * (male ? 1 : 2) - 32.9241f;
        return Math.round(estimatedWeight);
    }
}
