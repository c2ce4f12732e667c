/*
 * Shows the EAT score by reading back the answers the question screen saved. onActivityCreated
 * restarts a CursorLoader over the answers table, filtered by test type. onLoadFinished turns the
 * rows into a question-number map, asks TestEat whether that many answers covers the test, and
 * only then writes TestEat.getScore into the result layout's score view. onLoaderReset blanks that
 * view again.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.TestEat;

import java.util.TreeMap;

public class EatResultFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final int ANSWERS_LOADER_ID = 16;

    private TextView mTvScore;

    public EatResultFragment() {

    }

    public static EatResultFragment newInstance() {
        EatResultFragment fragment = new EatResultFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // restartLoader, unlike initLoader, drops any earlier load, so the score is recomputed
        // from the saved answers each time the fragment's activity is created.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_EAT_RESULTS_PATH);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // A null projection returns every column. Rows are sorted by question number, then
                // by type.
                return new CursorLoader(getActivity(),
                        NhsContract.AnswerEntry.CONTENT_URI,
                        null,
                        "test = ?",
                        new String[]{getTestType()},
                        "question_number ASC, question_type ASC");
            default:
                return null;

        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                TreeMap<Integer, Integer> answers = new TreeMap<Integer, Integer>();
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            int questionNumber = cursor.getInt(cursor.getColumnIndex("question_number"));
                            int number = cursor.getInt(cursor.getColumnIndex("number"));
                            answers.put(questionNumber, number);

                        } while (cursor.moveToNext());
                    }
                }

                // With fewer answers than TestEat expects, no score is written and the view shows
                // none. mTvScore stays null until this branch runs, which is why onLoaderReset
                // checks it.
                if (TestEat.hasAllAnswers(getActivity(), answers.size())) {
                    mTvScore = (TextView) mLlResultContainer.findViewById(R.id.tvResultScore);
                    int score = TestEat.getScore(answers);
                    mTvScore.setText(String.valueOf(score));
                }
                break;

            default:
                cursor.close();
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                if (mTvScore != null) {
                    mTvScore.setText("");
                }
                break;
        }

    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_eat;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_EAT;
    }
}
