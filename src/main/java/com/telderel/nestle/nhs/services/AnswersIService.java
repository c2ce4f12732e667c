/*
 * Saves and deletes stored answers on a worker thread instead of the caller's thread. The two
 * static starters pack their arguments into an Intent with an action and extras and pass it to
 * startService. IntentService then hands each queued Intent, one at a time in arrival order, to
 * onHandleIntent. That method dispatches on the action and calls the content resolver against the
 * answer table URI. Before a bulk insert, answers belonging to the opposing intake test are
 * deleted, so the two intake tests do not both keep stored answers.
 */
package com.telderel.nestle.nhs.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.data.NhsContract;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AnswersIService extends IntentService {
    private static final String TAG_SERVICE = AnswersIService.class.getName();

    /**
     * onHandleIntent dispatches on these action strings; an Intent whose action matches neither is
     * ignored.
     */
    private static final String ACTION_SAVE = "com.telderel.nestle.nhs.services.action.SAVE";
    private static final String ACTION_DELETE = "com.telderel.nestle.nhs.services.action.DELETE";

    private static final String EXTRA_PARAM_SAVE = "com.telderel.nestle.nhs.services.extra.SAVE";
    private static final String EXTRA_PARAM_WHERE = "com.telderel.nestle.nhs.services.extra.WHERE";
    private static final String EXTRA_PARAM_ARGS = "com.telderel.nestle.nhs.services.extra.ARGS";

    public AnswersIService() {
        super(TAG_SERVICE);
    }

    /**
     * Starts this service to save the given answers. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startSaveAnswers(Context context, List<ContentValues> param) {
        Intent intent = new Intent(context, AnswersIService.class);
        intent.setAction(ACTION_SAVE);
        // The list becomes an array because ContentValues is Parcelable and the Intent stores
        // Parcelable arrays; an empty list still reaches bulkInsert as an empty array.
        intent.putExtra(EXTRA_PARAM_SAVE, param.toArray(new ContentValues[param.size()]));
        context.startService(intent);
    }

    public static void startDeleteAnswers(Context context, String where, String[] args) {
        Intent intent = new Intent(context, AnswersIService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_PARAM_WHERE, where);
        // The selection and its arguments travel unchanged to ContentResolver.delete, so they must
        // use the answer table's column names.
        intent.putExtra(EXTRA_PARAM_ARGS, args);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // The action is expected to be non-null; both starters always set one.
            if (action.equals(ACTION_SAVE)) {
                // Save answers
                Parcelable[] parcelArray = intent.getParcelableArrayExtra(EXTRA_PARAM_SAVE);
                // The extra comes back typed as Parcelable[], and casting it straight to
                // ContentValues[] would fail, so the elements are copied into a typed array.
                ContentValues[] values = new ContentValues[parcelArray.length];
                System.arraycopy(parcelArray, 0, values, 0, parcelArray.length);
                // Only the first row's "test" value is checked, so a batch is assumed to belong to
                // one test. For example, saving INTAKE rows first removes every stored INTAKE_HELP
                // row.
                if (values.length > 0) {
                    /* If Insert test INTAKE we'll delete INTAKE_HELP Test. Otherwise, if insert test INTAKE_HELP we'll delete INTAKE Test.
                     */
                    if (values[0].get("test").equals(Defines.TEST_INTAKE)) {
                        getContentResolver().delete(NhsContract.AnswerEntry.CONTENT_URI, "test = ? ", new String[]{Defines.TEST_INTAKE_HELP});
                    } else {
                        if (values[0].get("test").equals(Defines.TEST_INTAKE_HELP)) {
                            getContentResolver().delete(NhsContract.AnswerEntry.CONTENT_URI, "test = ? ", new String[]{Defines.TEST_INTAKE});
                        }
                    }
                }
                // The insert runs after any delete above, so the newly saved rows are never
                // removed by it.
                getContentResolver().bulkInsert(NhsContract.AnswerEntry.CONTENT_URI, values);
            } else {
                if (action.equals(ACTION_DELETE)) {
                    // Delete answers
                    String where = intent.getStringExtra(EXTRA_PARAM_WHERE);
                    String[] args = intent.getStringArrayExtra(EXTRA_PARAM_ARGS);
                    getContentResolver().delete(NhsContract.AnswerEntry.CONTENT_URI, where, args);
                }
            }
        }
    }
}
