/*
 * Writes a patient row in the background as an update-or-insert keyed by _id and reports the row
 * id to an optional callback. The first ContentValues is used and any further ones are ignored.
 * The update is tried first, and an insert with the same explicit id follows only when no row
 * matched. Progress is shown and hidden on a BaseActivity context just as the other tasks do.
 */
package com.telderel.nestle.nhs.tasks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.telderel.nestle.nhs.BaseActivity;
import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.data.NhsContract;

public class SavePatientTask extends AsyncTask<ContentValues,Void,Integer> {
    private OnExecuteRequestDataTask mOnExecuteTask;
    private Context mContext;

    public SavePatientTask(Context context) {
        this(context,null);
    }

    public SavePatientTask(Context context, OnExecuteRequestDataTask pTask) {
        this.mContext = context;
        this.mOnExecuteTask = pTask;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mContext instanceof  BaseActivity) {
            ((BaseActivity) mContext).showProgress(true);
        }
    }

    @Override
    protected Integer doInBackground(ContentValues... contentValues) {
        // With no values the result is -1, which onPostExecute reports as failure.
        if(contentValues.length == 0) {
            return -1;
        }
        ContentValues values = contentValues[0];
        // Without an _id key, the row with the fixed id Defines.DB_PATIENT_ID is targeted.
        long id = Defines.DB_PATIENT_ID;
        if(values.containsKey("_id")) {
            id = values.getAsLong("_id");
            // _id is removed so the update does not rewrite the key column. Note that this mutates
            // the caller's ContentValues object.
            values.remove("_id");
        }

        int affectedRows = mContext.getContentResolver().update(NhsContract.PatientEntry.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
        // Zero rows updated means no patient has this id yet, so _id is put back and the row is
        // inserted with that explicit id.
        if(affectedRows == 0) {
            values.put("_id", id);
            Uri uri = mContext.getContentResolver().insert(NhsContract.PatientEntry.CONTENT_URI, values);
            // The new id is read from the last segment of the returned URI and narrowed to int.
            return (int)ContentUris.parseId(uri);
        }
        return (int)id;
    }

    @Override
    protected void onPostExecute(Integer pResult) {
        super.onPostExecute(pResult);
        if(mContext instanceof  BaseActivity) {
            ((BaseActivity) mContext).showProgress(false);
        }
        if (mOnExecuteTask != null) {
            // Success means a positive id: -1 from empty input, or any id of 0 or less, is
            // reported as false.
            mOnExecuteTask.finishTask(pResult > 0, pResult);
        }
    }

    @Override
    protected void onCancelled(Integer pResult) {
        super.onCancelled(pResult);
        if(mContext instanceof  BaseActivity) {
            ((BaseActivity) mContext).showProgress(false);
        }
    }

    public interface OnExecuteRequestDataTask {
        void finishTask(boolean pResult, int pId);
    }
}
