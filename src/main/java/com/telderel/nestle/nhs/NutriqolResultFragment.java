/*
 * Shows the NutriQoL score once every question has been answered. When the activity is created it
 * restarts a cursor loader over the stored answer rows for this test. onLoadFinished groups the
 * rows by question number and type, and only when the count of answered questions is complete does
 * it look up the two text views and fill in the score and its description. onLoaderReset blanks
 * those views.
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
import com.telderel.nestle.nhs.models.TestNutriqol;

import java.util.HashMap;
import java.util.TreeMap;

public class NutriqolResultFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final int ANSWERS_LOADER_ID = 11;

    private TextView mTvScore;
    /**
     * Both views are looked up only when all answers are present, so they stay null until then,
     * which is why onLoaderReset checks them before clearing.
     */
    private TextView mTvResult;

    public NutriqolResultFragment() {
    }

    public static NutriqolResultFragment newInstance() {
        return new NutriqolResultFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // restartLoader runs a fresh query each time the view is created rather than reusing an
        // old cursor.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_nutriqol;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen-open analytics event each time the fragment starts, so returning to it
        // counts again.
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NUTRIQOL_RESULTS_PATH);
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_NUTRIQOL;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Filters on the test column with the value getTestType returns and orders by
                // question then type. Any other id gets no loader.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null,
                        "test = ?", new String[]{getTestType()},
                        "question_number ASC, question_type ASC");
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // Same grouping as the question list uses: a TreeMap by question number holding
                // type-to-number pairs, where a repeated pair keeps the last row read.
                TreeMap<Integer, HashMap<String, Integer>> answers = new TreeMap<>();
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    int questionNumber;
                    String questionType;
                    int number;

                    do {
                        questionNumber = data.getInt(data.getColumnIndex("question_number"));
                        questionType = data.getString(data.getColumnIndex("question_type"));
                        number = data.getInt(data.getColumnIndex("number"));

                        if (!answers.containsKey(questionNumber)) {
                            answers.put(questionNumber, new HashMap<String, Integer>());
                        }
                        answers.get(questionNumber).put(questionType, number);
                    } while (data.moveToNext());
                }

                // answers.size() counts distinct question numbers, not rows: three questions with
                // two types each give 6 rows but a size of 3. If the check fails, the views are
                // not touched.
                if (TestNutriqol.hasAllAnswers(getActivity(), answers.size())) {
                    mTvScore = (TextView) mLlResultContainer.findViewById(R.id.tvResultScore);
                    mTvResult = (TextView) mLlResultContainer.findViewById(R.id.tvResultDescription);

                    int score = TestNutriqol.getScore(answers);
                    mTvScore.setText(String.valueOf(score));
                    mTvResult.setText(TestNutriqol.getScoreDescription(getActivity(), score));
                }
                break;
            default:
                // Cursors delivered for any other loader id are closed here, since this fragment
                // reads nothing from them.
                data.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                if (mTvScore != null) {
                    mTvScore.setText("");
                }
                if (mTvResult != null) {
                    mTvResult.setText("");
                }
                break;
        }
    }
}
