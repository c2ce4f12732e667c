/*
 * Holds patient data in one lazily created shared instance, with helpers to load, compare, check
 * and render it. setValues fills the fields from a database Cursor or from ContentValues and marks
 * the record fetched. changedData compares the fields against a cursor row, and reset returns
 * every field to its defaults. isDone and hasWeightHelp test which fields are filled, and toHtml
 * renders the main fields as labelled HTML lines.
 */
package com.telderel.nestle.nhs.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telderel.nestle.nhs.R;

public class Patient {
    //Singleton
    private static Patient instancePatient = null;

    /**
     * The value -1, the zeros and the X gender mark an empty record; reset restores exactly these
     * values.
     */
    public long id = -1;
    public String patientId = "";

    public int age = 0;
    public int weightNow = 0;
    public int weightNormal = 0;
    public int height = 0;

    public int perimeterArm = 0;
    public int perimeterCalf = 0;
    public int perimeterAbdominal = 0;

    public String gender = "X";

    public boolean fetched = false;

    // Singleton
    public static Patient getInstance() {
        // The instance is created on the first call and reused afterwards; reset clears this same
        // object rather than replacing it.
        if (instancePatient == null) {
            instancePatient = new Patient();
        }

        return instancePatient;
    }

    /**
     * True only with a stored id above zero, a non-empty patientId, positive age, both weights and
     * height, and gender M or F. The default X fails, and the perimeters are not checked.
     */
    public boolean isDone() {
        return (id > 0) &&
                patientId.length() > 0 &&
                (age > 0) &&
                (weightNow > 0) &&
                (weightNormal > 0) &&
                (height > 0) &&
                (gender.equals("M") || gender.equals("F"));
    }

    /**
     * Compares every field except id against the current cursor row and returns true if any
     * differs. A null string in the row counts as a change, because equals on null returns false.
     */
    public boolean changedData(Cursor cursor){
        return !(patientId.equals(cursor.getString(cursor.getColumnIndex("id_patient"))) &&
                (age == cursor.getInt(cursor.getColumnIndex("age"))) &&
                (weightNow == cursor.getInt(cursor.getColumnIndex("weight_now"))) &&
                (weightNormal == cursor.getInt(cursor.getColumnIndex("weight_usual"))) &&
                (height == cursor.getInt(cursor.getColumnIndex("height"))) &&
                gender.equals(cursor.getString(cursor.getColumnIndex("gender"))) &&
                (perimeterArm == cursor.getInt(cursor.getColumnIndex("perimeter_arm"))) &&
                (perimeterCalf == cursor.getInt(cursor.getColumnIndex("perimeter_calf"))) &&
                (perimeterAbdominal == cursor.getInt(cursor.getColumnIndex("perimeter_abdominal"))));
    }

    /**
     * Copies one cursor row into the fields; the cursor must be positioned on a row that holds all
     * these columns.
     */
    public void setValues(Cursor cursor){
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        patientId = cursor.getString(cursor.getColumnIndex("id_patient"));
        age = cursor.getInt(cursor.getColumnIndex("age"));
        height = cursor.getInt(cursor.getColumnIndex("height"));

        weightNow = cursor.getInt(cursor.getColumnIndex("weight_now"));
        weightNormal = cursor.getInt(cursor.getColumnIndex("weight_usual"));

        perimeterArm = cursor.getInt(cursor.getColumnIndex("perimeter_arm"));
        perimeterCalf = cursor.getInt(cursor.getColumnIndex("perimeter_calf"));
        perimeterAbdominal = cursor.getInt(cursor.getColumnIndex("perimeter_abdominal"));

        gender = cursor.getString(cursor.getColumnIndex("gender"));
        fetched = true;
    }

    public void setValues(ContentValues values){
        // Each key must be present with a convertible value. Otherwise getAsLong or getAsInteger
        // returns null, and unboxing that null into the primitive field throws
        // NullPointerException.
        id = values.getAsLong("_id");
        patientId = values.getAsString("id_patient");
        age = values.getAsInteger("age");
        height = values.getAsInteger("height");

        weightNow = values.getAsInteger("weight_now");
        weightNormal = values.getAsInteger("weight_usual");

        perimeterArm = values.getAsInteger("perimeter_arm");
        perimeterCalf = values.getAsInteger("perimeter_calf");
        perimeterAbdominal = values.getAsInteger("perimeter_abdominal");

        gender = values.getAsString("gender");
        fetched = true;
    }

    public boolean hasWeightHelp() {
        return (perimeterArm > 0) || (perimeterCalf > 0) || (perimeterAbdominal > 0);
    }

    public String toHtml(Context context) {
        StringBuilder sb = new StringBuilder();

        sb.append("<b><u>" + context.getString(R.string.patient_email_title) + "</u></b>");
        sb.append("<br/><br/>");

        sb.append("<b>" + context.getString(R.string.patient_id) + "</b>");
        sb.append(" ");
        sb.append(patientId);
        sb.append("<br/>");

        sb.append("<b>" + context.getString(R.string.patient_gender) + "</b>");
        sb.append(" ");
        // Gender is read from the shared instance, not from this object, so this line matches this
        // record only when it is that instance. Any value other than M or F prints an empty label.
        if (Patient.getInstance().gender.equals("M")) {
            sb.append(context.getString(R.string.patient_gender_male));
        } else if (Patient.getInstance().gender.equals("F")) {
            sb.append(context.getString(R.string.patient_gender_female));
        }
        sb.append("<br/>");

        sb.append("<b>" + context.getString(R.string.patient_age) + "</b>");
        sb.append(" ");
        sb.append(age);
        sb.append("<br/>");

        sb.append("<b>" + context.getString(R.string.patient_weight_now) + "</b>");
        sb.append(" ");
        sb.append(weightNow);
        sb.append("<br/>");

        sb.append("<b>" + context.getString(R.string.patient_weight_usual) + "</b>");
        sb.append(" ");
        sb.append(weightNormal);
        sb.append("<br/>");

        sb.append("<b>" + context.getString(R.string.patient_height) + "</b>");
        sb.append(" ");
        sb.append(height);
        sb.append("<br/>");

        // Cálculo de la pérdida de peso
        if (weightNormal > weightNow) {
            // The loss line appears only when usual weight exceeds current weight and the loss
            // reaches 1%. For example, 80 and 70 give 10/80 = 12.5%, rounded to 13%; 200 and 199
            // give 0.5%, so the line is skipped.
            float weightLoss = weightNormal - weightNow;
            // When weightNow is not negative, the outer check keeps weightNormal above zero, so
            // this division has a positive divisor.
            float percLoss = (weightLoss / weightNormal) * 100;
            if (percLoss >= 1.0f) {
                int roundPercLoss = Math.round(percLoss);

                sb.append("<b>" + context.getString(R.string.patient_weight_loss) + "</b>");
                sb.append(" ");
                sb.append(roundPercLoss + "%");
                sb.append("<br/>");
            }
        }

        sb.append("<br/>");
        sb.append("------------------------------");

        return sb.toString();
    }

    public boolean isFetched() {
        return fetched;
    }

    public void reset() {
        id = -1;
        patientId = "";
        age = 0;
        weightNow = 0;
        weightNormal = 0;
        height = 0;

        perimeterArm = 0;
        perimeterCalf = 0;
        perimeterAbdominal = 0;

        gender = "X";
        // Unlike the field initializer, reset leaves fetched true, so isFetched reports true after
        // a reset.
        fetched = true;
    }
}
