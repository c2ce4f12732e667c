/*
 * Exercises the app's content provider through a ContentResolver under Robolectric: seeded
 * products, pathologies and vademecum categories, the calculator join, product detail, patient
 * rows, answer rows and the answers service. column runs a query and collects one column as
 * strings, and answers reads every answer row in test, question number and type order, so the
 * lists compare in a fixed order. Service tests queue work with AnswersIService and run it with
 * StartedServices.run before reading back.
 */
package com.telderel.nestle.nhs.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telderel.nestle.nhs.services.AnswersIService;
import com.telderel.nestle.nhs.services.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NhsProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private List<String> column(Uri uri, String selection, String[] args, String order, String column) {
        List<String> values = new ArrayList<>();
        // The cursor is closed by try-with-resources, and values come back as strings whatever the
        // column type.
        try (Cursor c = resolver.query(uri, null, selection, args, order)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndex(column)));
            }
        }
        return values;
    }

    private static ContentValues answer(String test, int question, String type, int number) {
        ContentValues v = new ContentValues();
        v.put(NhsContract.AnswerEntry.COLUMN_TEST, test);
        v.put(NhsContract.AnswerEntry.COLUMN_QUESTION_NUMBER, question);
        v.put(NhsContract.AnswerEntry.COLUMN_QUESTION_TYPE, type);
        v.put(NhsContract.AnswerEntry.COLUMN_NUMBER, number);
        return v;
    }

    /**
     * Sorting by test, question number and type gives a stable list to compare.
     */
    private List<String> answers(String column) {
        return column(NhsContract.AnswerEntry.CONTENT_URI, null, null,
                "test, question_number ASC, question_type ASC", column);
    }

    @Test
    public void seededProductsAndPathologiesLoadWithoutExcludedRows() {
        List<String> ids = column(NhsContract.ProductEntry.CONTENT_URI, null, null, "_id", "_id");
        // Id 9 is absent from the seeded products.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "10"), ids);
        assertEquals(10, column(NhsContract.PathologyEntry.CONTENT_URI, null, null, null, "product").size());
        assertEquals(Arrays.asList("Disfagia", "Nutrición enteral", "Suplementos orales"),
                column(NhsContract.VademecumCatsEntry.CONTENT_URI, null, null, null, "vademecum_cat1"));
    }

    @Test
    public void calculatorJoinFiltersByTypeAndPathology() {
        // The three selection args go in a fixed order; an empty string widens the match, as the
        // first case's two names against the second's one show.
        Uri uri = NhsContract.ProductEntry.buildForCalculator();
        assertEquals(Arrays.asList("CREMAVIT® POLVO", "PROTEVIA® PLUS HP"),
                column(uri, null, new String[]{"Oral", "Oncología", ""}, "name", "name"));
        assertEquals(Arrays.asList("PROTEVIA® PLUS HP"),
                column(uri, null, new String[]{"Oral", "Oncología", "Quimioterapia"}, "name", "name"));
        assertEquals(Arrays.asList("ENTERIX® FIBRA"),
                column(uri, null, new String[]{"Enteral", "", "Sepsis"}, "name", "name"));
    }

    @Test
    public void productDetailGivesEveryPresentationMainFirst() {
        // Product 2 has four presentations, and only the first code's place is fixed.
        List<String> codes = column(NhsContract.ProductEntry.buildDetailUri(2), null, null, null, "code");
        assertEquals(4, codes.size());
        assertEquals("100101", codes.get(0));
        assertTrue(codes.containsAll(Arrays.asList("100102", "100103", "100104")));
    }

    @Test
    public void patientRowsInsertUpdateReadAndDelete() {
        ContentValues v = new ContentValues();
        v.put(NhsContract.PatientEntry.COLUMN_ID_PATIENT, "P-1");
        v.put(NhsContract.PatientEntry.COLUMN_AGE, 70);
        v.put(NhsContract.PatientEntry.COLUMN_WEIGHT_NOW, 60);
        v.put(NhsContract.PatientEntry.COLUMN_WEIGHT_USUAL, 66);
        v.put(NhsContract.PatientEntry.COLUMN_HEIGHT, 165);
        v.put(NhsContract.PatientEntry.COLUMN_GENDER, "F");
        // insert returns the row's URI, whose last segment is the _id used below.
        Uri row = resolver.insert(NhsContract.PatientEntry.CONTENT_URI, v);

        ContentValues change = new ContentValues();
        change.put(NhsContract.PatientEntry.COLUMN_AGE, 71);
        assertEquals(1, resolver.update(NhsContract.PatientEntry.CONTENT_URI, change, "_id=?",
                new String[]{row.getLastPathSegment()}));
        // Reading the row URI gives the one patient, now aged 71.
        assertEquals(Arrays.asList("71"), column(row, null, null, null, NhsContract.PatientEntry.COLUMN_AGE));

        // A null selection deletes every patient, and exactly one row was there.
        assertEquals(1, resolver.delete(NhsContract.PatientEntry.CONTENT_URI, null, null));
        assertTrue(column(NhsContract.PatientEntry.CONTENT_URI, null, null, null, "_id").isEmpty());
    }

    @Test
    public void secondAnswerUnderSameKeyReplacesTheFirst() {
        resolver.bulkInsert(NhsContract.AnswerEntry.CONTENT_URI,
                new ContentValues[]{answer("MNA", 0, "A", 1), answer("MNA", 1, "A", 2)});
        // Same test, question and type as the first row, so its number 3 replaces 1; ordering by
        // question number puts it before 2.
        resolver.bulkInsert(NhsContract.AnswerEntry.CONTENT_URI, new ContentValues[]{answer("MNA", 0, "A", 3)});
        assertEquals(Arrays.asList("3", "2"), answers(NhsContract.AnswerEntry.COLUMN_NUMBER));
    }

    @Test
    public void serviceKeepsOnlyOneIntakeVariantAndDeletes() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        AnswersIService.startSaveAnswers(context, Arrays.asList(answer("INTAKE_HELP", 0, null, 50),
                answer("INTAKE_HELP", 1, null, 75)));
        AnswersIService.startSaveAnswers(context, Arrays.asList(answer("EAT", 0, null, 1)));
        // Both queued saves run in this call.
        StartedServices.run();
        assertEquals(Arrays.asList("EAT", "INTAKE_HELP", "INTAKE_HELP"), answers("test"));

        AnswersIService.startSaveAnswers(context, Arrays.asList(answer("INTAKE", 0, null, 1)));
        StartedServices.run();
        // Saving INTAKE removes both INTAKE_HELP rows and leaves EAT untouched.
        assertEquals(Arrays.asList("EAT", "INTAKE"), answers("test"));

        AnswersIService.startSaveAnswers(context, Arrays.asList(answer("INTAKE_HELP", 0, null, 25)));
        // A save and a delete queued together: INTAKE_HELP replaces INTAKE, and the EAT rows go.
        AnswersIService.startDeleteAnswers(context, "test = ?", new String[]{"EAT"});
        StartedServices.run();
        assertEquals(Arrays.asList("INTAKE_HELP"), answers("test"));
    }

    @Test
    public void unknownUriIsRefused() {
        try {
            // A path the provider does not know must throw rather than return a cursor.
            resolver.query(Uri.parse("content://com.telderel.nestle.nhs/unknown"), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
