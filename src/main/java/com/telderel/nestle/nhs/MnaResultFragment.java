/*
 * Shows the MNA score once every question has a stored answer. After the activity is created, a
 * CursorLoader is restarted over the answers content URI, filtered by test type. onLoadFinished
 * folds the rows into a question-to-number TreeMap and, if TestMna reports the set complete,
 * writes the score and its description into views inside the base class's result container. The
 * two TextView fields are looked up only at that point, and onLoaderReset blanks them if they
 * exist.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.TestMna;

import java.util.TreeMap;

public class MnaResultFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final int ANSWERS_LOADER_ID = 31;
    private TextView mTvScore;
    private TextView mTvResult;

    public static MnaResultFragment newInstance() {
        return new MnaResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        SpannableStringBuilder sb = new SpannableStringBuilder(
                getString(R.string.result_description_mna)
        );

        // One character, at index 58 of the description string, is raised as superscript and drawn
        // at 70 percent size; the resource string must be at least 59 characters long or setSpan
        // throws.
        sb.setSpan(new SuperscriptSpan(), 58, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(.7f), 58, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView)v.findViewById(R.id.tvResultDescriptionMna)).setText(sb);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // restartLoader drops any earlier loader with this id, so the answers are queried again
        // each time the activity is created instead of an old cursor being reused.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_MNA_RESULTS_PATH);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID: {
                // Selects only rows whose test column equals this fragment's test type, ordered by
                // question number and then question type; any other id gets no loader.
                return new CursorLoader(
                        getActivity(),
                        NhsContract.AnswerEntry.CONTENT_URI,
                        null,
                        "test = ?",
                        new String[] { getTestType() },
                        "question_number ASC, question_type ASC"
                );
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID: {
                TreeMap<Integer, Integer> answers = new TreeMap<>();

                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    int questionNumberIdx = data.getColumnIndex("question_number");
                    int numberIdx = data.getColumnIndex("number");
                    int questionNumber, number;
                    do {
                        questionNumber = data.getInt(questionNumberIdx);
                        number = data.getInt(numberIdx);
                        // A later row for the same question replaces the earlier one, so the map
                        // size counts distinct questions, not rows.
                        answers.put(questionNumber, number);
                    } while (data.moveToNext());
                }

                // Display results only when user has answered to all questions
                if (TestMna.hasAllAnswers(getActivity(), answers.size())) {
                    // The views are resolved here rather than in onCreateView, so both fields stay
                    // null until a complete answer set has been seen.
                    mTvScore = (TextView) mLlResultContainer.findViewById(R.id.tvResultScore);
                    mTvResult = (TextView) mLlResultContainer.findViewById(R.id.tvResultDescription);

                    // The score is computed from the whole answer map; with an incomplete set
                    // neither view is touched and any earlier text stays.
                    int score = TestMna.getScore(answers);
                    mTvScore.setText(String.valueOf(score));

                    String desc = TestMna.getScoreDescription(getActivity(), score);
                    mTvResult.setText(desc);
                }

                break;
            }

            default: data.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID: {
                // The null checks cover a reset that happens before any complete result was shown.
                if (mTvScore != null) mTvScore.setText("");
                if (mTvResult != null) mTvResult.setText("");

                break;
            }
        }
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_mna;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_MNA;
    }
}
