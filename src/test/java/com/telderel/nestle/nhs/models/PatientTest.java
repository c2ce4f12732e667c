/*
 * Checks the HTML patient block that Patient.toHtml builds: Spanish labels, sex M shown as Hombre,
 * and when the weight-loss line appears.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PatientTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call sets every field the block shows, so the object from getInstance carries no values
     * from an earlier check.
     */
    private static Patient patient(int weightNow, int weightUsual) {
        Patient patient = Patient.getInstance();
        patient.patientId = "H-7";
        patient.gender = "M";
        patient.age = 70;
        patient.height = 172;
        patient.weightNow = weightNow;
        patient.weightNormal = weightUsual;
        return patient;
    }

    @Test
    public void emailBlockShowsTheWeightLossFromOnePercentUp() {
        assertEquals("<b><u>Datos del paciente</u></b><br/><br/>"
                        + "<b>ID:</b> H-7<br/><b>Sexo:</b> Hombre<br/><b>Edad (años):</b> 70<br/>"
                        + "<b>Peso actual (kg):</b> 72<br/><b>Peso habitual (kg):</b> 80<br/><b>Talla (cm):</b> 172<br/>"
                        + "<b>Pérdida de peso:</b> 10%<br/><br/>------------------------------",
                patient(72, 80).toHtml(context));
        // A loss of 1 in 100 shows as 1%, and a loss of 5 in 90 (5.56%) rounds to 6%.
        assertTrue(patient(99, 100).toHtml(context).contains("<b>Pérdida de peso:</b> 1%<br/>"));
        assertTrue(patient(85, 90).toHtml(context).contains("<b>Pérdida de peso:</b> 6%<br/>"));
        // A 0.5% loss, a weight gain and zero weights add no line, and toHtml still returns a
        // block when both weights are zero.
        assertFalse(patient(199, 200).toHtml(context).contains("Pérdida"));
        assertFalse(patient(65, 60).toHtml(context).contains("Pérdida"));
        assertFalse(patient(0, 0).toHtml(context).contains("Pérdida"));
    }
}
