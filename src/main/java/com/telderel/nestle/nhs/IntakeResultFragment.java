/*
 * Shows the score and summary of the detailed intake test once every question has an answer. A
 * cursor loader reads the rows stored under the help-test tag and rebuilds the answer map. If the
 * map is complete, the score is shown with a percent sign and a summary text whose SI or NO parts
 * are coloured. The return button gets a listener only in calculator mode or when the user came
 * from another test. In those cases it moves on to the next calculator step or to the NRS severity
 * screen.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.TestIntake;

import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntakeResultFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id for the answers query of this fragment.
     */
    private final int ANSWERS_LOADER_ID = 22;

    /**
     * Looked up inside onLoadFinished rather than in onCreateView, so they stay null until a
     * complete answer set has been shown; onLoaderReset checks for that.
     */
    private TextView mTvScore;
    private TextView mTvResult;

    /**
     * Calculator type from the arguments, or -1 outside the calculator flow.
     */
    private int mCalcType;

    public static IntakeResultFragment newInstance(Bundle arguments) {
        IntakeResultFragment newFragment = new IntakeResultFragment();
        if (arguments != null) {
            newFragment.setArguments(arguments);
        }
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalcType = -1;
        if (getArguments() != null) {
            mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);
        }
        if (mCalcType > -1) {
            // The base behaviour is switched on only in calculator mode, unlike the preview
            // fragment which always enables it.
            setRunBaseBehaviour(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (mBtnReturn != null && getActivity() instanceof MainActivity) {
            // The listener is attached in calculator mode, or when the current-test argument names
            // a test other than this one; otherwise the button keeps whatever the base class gave
            // it.
            if (mCalcType > -1 || (getArguments() != null && !getArguments().getString(IntakePreviewFragment.BUNDLE_CURRENT_TEST, getTestType()).equals(getTestType()))) {
                mBtnReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside calculator mode only a current test of TEST_NRS navigates; any
                        // other test makes the click do nothing.
                        if (mCalcType > -1) {
                            ((MainActivity) getActivity()).showNextCalculatorStep(mCalcType, IntakeResultFragment.class.getName());
                        } else if (getArguments().getString(IntakePreviewFragment.BUNDLE_CURRENT_TEST, getTestType()).equals(Defines.TEST_NRS)) {
                            ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY);
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restarting the loader reruns the query each time the activity is created, so answers
        // saved just before opening this screen are read.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCalcType == -1) {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_INTAKE_RESULTS_PATH);
        } else {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_INTAKE_RESULTS_PATH);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Reads only the detailed intake rows, the ones written by the questionnaire, in
                // question-number order.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ?", new String[]{getTestType()}, "question_number ASC, question_type ASC");
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                TreeMap<Integer, Answer> previousAnswers = new TreeMap<>();
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    do {
                        // Keyed by question number so the map matches the shape used by the
                        // questionnaire and the TestIntake helpers.
                        Integer questionNumber = data.getInt(data.getColumnIndex("question_number"));
                        Answer finalAnswer = new Answer(data.getInt(data.getColumnIndex("number")), data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")), data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")), data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")), data.getInt(data.getColumnIndex("question_number")));
                        previousAnswers.put(questionNumber, finalAnswer);
                    } while (data.moveToNext());
                }

                // With an incomplete answer set the score and summary views are left untouched.
                if (TestIntake.hasAllAnswers(getActivity(), previousAnswers)) {
                    mTvScore = (TextView) mLlResultContainer.findViewById(R.id.tvResultScore);
                    mTvResult = (TextView) mLlResultContainer.findViewById(R.id.tvResultDescription);

                    // The score is formatted with TestIntake.DECIMAL_FORMAT and a percent sign
                    // appended, for example a score of 62.5 shows as that format's text followed
                    // by "%".
                    mTvScore.setText(TestIntake.DECIMAL_FORMAT.format(TestIntake.getScoreConsumption(previousAnswers)) + "%");

                    String summary = TestIntake.getExtraSummary(getActivity(), previousAnswers);
                    Spannable wordToSpan = new SpannableString(summary);

                    // Highlight the yes/no words of the summary
                    Matcher matcher = Pattern.compile("SI|NO").matcher(wordToSpan);
                    // Colours every match of SI or NO; matches are case sensitive and can fall
                    // inside longer words.
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    mTvResult.setText(wordToSpan);
                }
                break;
            default:
                data.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // Clears the shown texts when the cursor goes away; the null checks cover the case
                // where no complete result was ever shown.
                if (mTvScore != null) {
                    mTvScore.setText("");
                }
                if (mTvResult != null) {
                    mTvResult.setText("");
                }
                break;
        }
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_intake;
    }

    @Override
    protected String getTestType() {
        // Same tag as the questionnaire writes under; also the default and comparison value for
        // the current-test argument in onCreateView.
        return Defines.TEST_INTAKE_HELP;
    }

}
