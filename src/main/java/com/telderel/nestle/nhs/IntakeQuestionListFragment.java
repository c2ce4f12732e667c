/*
 * Runs the detailed intake questionnaire as a scrolling list and stores its answers under the
 * help-test tag that the preview and result screens read. It overrides hooks of the base list
 * fragment. It fills the adapter from a cursor and keeps answers across instance-state saves as a
 * parcelable list. On completion it writes one row per answered question and opens the result
 * screen with the same arguments. Calculator mode, read from the arguments, changes the header
 * layout and the tracked screen path here.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.adapters.TestIntakeAdapter;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class IntakeQuestionListFragment extends QuestionListFragment {

    /**
     * Loader id returned from getLoaderId for this fragment's answers query.
     */
    private final int ANSWERS_LOADER_ID = 21;

    /**
     * Calculator type from the arguments, or -1 outside the calculator flow.
     */
    private int mCalcType;

    public static IntakeQuestionListFragment newInstance(Bundle arguments) {
        IntakeQuestionListFragment newFragment = new IntakeQuestionListFragment();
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
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCalcType == -1) {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_INTAKE_TEST_PATH);
        } else {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_INTAKE_TEST_PATH);
        }
    }

    @Override
    protected void initAdapter(View.OnClickListener infoClickListener, View.OnClickListener endClickListener) {
        // The header title has its line breaks turned into spaces to fit one line; the header
        // layout switches between test and calculator styles based on mCalcType.
        mAdapter = new TestIntakeAdapter(getActivity().getApplicationContext(), getString(R.string.tool_valoration).replace("\n", " "), "ID: " + Patient.getInstance().patientId, mCalcType == -1 ? R.layout.item_test_header : R.layout.item_calculator_header, infoClickListener, endClickListener, new TestAdapter.OnAnswerDoneListener() {
            @Override
            public void onDone(int answeredQuestionPosition) {
                // Scrolls to the next item only while the answered position is below itemCount -
                // 2; with 6 items, answering positions 0 to 3 scrolls, while 4 and 5 do not.
                if (answeredQuestionPosition < mAdapter.getItemCount() - 1 - 1) {
                    mRecyclerView.smoothScrollToPosition(answeredQuestionPosition + 1);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setAnswers(Cursor data) {
        // Rebuilds the answer map from scratch on each load, so an empty or null cursor clears the
        // adapter's answers to an empty map.
        TreeMap<Integer, Answer> previousAnswers = new TreeMap<>();
        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            do {
                Integer questionNumber = data.getInt(data.getColumnIndex("question_number"));
                Answer finalAnswer = new Answer(data.getInt(data.getColumnIndex("number")), data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")), data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")), data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")), data.getInt(data.getColumnIndex("question_number")));
                // Keyed by question number; rows sharing a number collapse to the last one in
                // cursor order.
                previousAnswers.put(questionNumber, finalAnswer);
            } while (data.moveToNext());
        }
        mAdapter.setAnswers(previousAnswers);
    }

    @Override
    protected void onTestDone() {
        // Saves before navigating so the result screen's query can find the new rows.
        saveAnswers();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_INTAKE_RESULT, getArguments());
        }
    }

    @Override
    protected void onSaveInstanceStateAnswers(Bundle outState, String key) {
        if (mAdapter != null && mAdapter.getAnswers() != null) {
            TreeMap<Integer, Answer> answers = mAdapter.getAnswers();
            // Stores the answers in ascending question-number order; the keys are not saved
            // because each Answer carries its own questionNumber.
            ArrayList<Answer> savedAnswers = new ArrayList<>(answers.values());
            outState.putParcelableArrayList(key, savedAnswers);
        }
    }

    @Override
    protected void onRestoreInstanceStateAnswers(Bundle savedInstanceState, String key) {
        if (mAdapter != null) {
            ArrayList<Answer> savedAnswers = savedInstanceState.getParcelableArrayList(key);
            TreeMap<Integer, Answer> answers = new TreeMap<>();
            // Rebuilds the map keyed by each answer's questionNumber, the same key used when
            // loading from the cursor.
            for (Answer answer : savedAnswers) {
                answers.put(answer.questionNumber, answer);
            }
            mAdapter.setAnswers(answers);
        }
    }

    @Override
    protected void saveAnswers() {
        // Writes whatever the adapter holds, answered questions only, not the full question set.
        TreeMap<Integer, Answer> answers = mAdapter.getAnswers();

        if (answers != null) {
            List<ContentValues> values = new ArrayList<>();
            for (int questionNumber : answers.keySet()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("test", Defines.TEST_INTAKE_HELP);
                contentValues.put("question_number", questionNumber);
                // A null question type is stored as an empty string, while extra1 and extra2 are
                // written as they are.
                contentValues.put("question_type", answers.get(questionNumber).questionType == null ? "" : answers.get(questionNumber).questionType);
                contentValues.put("number", answers.get(questionNumber).number);
                contentValues.put("extra1", answers.get(questionNumber).extra1);
                contentValues.put("extra2", answers.get(questionNumber).extra2);
                values.add(contentValues);
            }
            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), values);
        }
    }

    @Override
    protected int getLoaderId() {
        return ANSWERS_LOADER_ID;
    }

    @Override
    protected String getTestType() {
        // The tag under which rows are written in saveAnswers, and which the preview and result
        // fragments query.
        return Defines.TEST_INTAKE_HELP;
    }

    @Override
    protected boolean isFullHeightQuestion() {
        return false;
    }


}
