/*
 * Inserts exactly one recommendation row in the background and reports through an optional
 * callback whether the provider returned a positive row id. A BaseActivity context shows a
 * progress indicator during the work, which is hidden on finish or cancel.
 */
package com.telderel.nestle.nhs.tasks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.telderel.nestle.nhs.BaseActivity;
import com.telderel.nestle.nhs.data.NhsContract;

public class SaveRecommendationTask extends AsyncTask<ContentValues,Void,Boolean> {
    private OnExecuteRequestDataTask mOnExecuteTask;
    private Context mContext;

    public SaveRecommendationTask(Context context, OnExecuteRequestDataTask pTask) {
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
    protected Boolean doInBackground(ContentValues... contentValues) {
        // Zero or several ContentValues are rejected without touching the provider.
        if(contentValues.length != 1) {
            return false;
        }
        ContentValues values = contentValues[0];

        Uri uri = mContext.getContentResolver().insert(NhsContract.RecommendationEntry.CONTENT_URI, values);
        // The row id comes from the URI returned by insert; only an id above 0 counts as success.
        return ContentUris.parseId(uri) > 0;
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
