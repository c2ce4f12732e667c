/*
 * Wipes all locally stored data in the background. It deletes every row, using a null selection,
 * from the answer, patient and recommendation URIs, then resets the in-memory Patient singleton. A
 * progress indicator is shown before the work if the context is a BaseActivity and hidden
 * afterwards or on cancel. Only a normal finish reports to the callback.
 */
package com.telderel.nestle.nhs.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.telderel.nestle.nhs.BaseActivity;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.models.Patient;

/**
 * The ContentValues parameters are ignored; executing with no arguments is enough.
 */
public class DeleteAllTask extends AsyncTask<ContentValues,Void,Boolean> {
    private OnExecuteRequestDataTask mOnExecuteTask;
    private Context mContext;

    public DeleteAllTask(Context context, OnExecuteRequestDataTask pTask) {
        mContext = context;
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
    protected Boolean doInBackground(ContentValues... contentValues) {
        //Answers
        mContext.getContentResolver().delete(NhsContract.AnswerEntry.CONTENT_URI, null, null);
        //Patient
        mContext.getContentResolver().delete(NhsContract.PatientEntry.CONTENT_URI, null, null);
        //Recommendations
        mContext.getContentResolver().delete(NhsContract.RecommendationEntry.CONTENT_URI, null, null);
        //Memory
        Patient.getInstance().reset();
        // Reaching this line always yields true, so the callback never receives false from this
        // task.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean pResult) {
        super.onPostExecute(pResult);
        if(mContext instanceof  BaseActivity) {
            ((BaseActivity) mContext).showProgress(false);
        }
        if (mOnExecuteTask != null) {
            mOnExecuteTask.finishTask(pResult);
        }
    }

    /**
     * A cancelled run hides the progress indicator but does not notify the callback.
     */
    @Override
    protected void onCancelled(Boolean pResult) {
        super.onCancelled(pResult);
        if(mContext instanceof  BaseActivity) {
            ((BaseActivity) mContext).showProgress(false);
        }
    }

    public interface OnExecuteRequestDataTask {
        void finishTask(boolean pResult);
    }
}
