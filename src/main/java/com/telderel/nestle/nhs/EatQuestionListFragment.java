/*
 * Shows the EAT questionnaire in the RecyclerView inherited from QuestionListFragment, through a
 * TestEatAdapter that keeps the answers as a TreeMap from question number to chosen answer number.
 * These overrides feed that adapter: setAnswers fills it from loaded answer rows, and the
 * save/restore pair carries the map across recreation. onTestDone hands the map to AnswersIService
 * and then switches MainActivity to the EAT result screen.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.adapters.TestEatAdapter;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EatQuestionListFragment extends QuestionListFragment {

    /**
     * Id of the answers loader in this fragment's LoaderManager.
     */
    private final int ANSWERS_LOADER_ID = 15;

    public EatQuestionListFragment() {

    }

    public static EatQuestionListFragment newInstance() {

        EatQuestionListFragment fragment = new EatQuestionListFragment();

        return fragment;
    }
    @Override
    public void onStart() {
        super.onStart();
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_EAT_TEST_PATH);
    }

    @Override
    protected void initAdapter(View.OnClickListener infoClickListener, View.OnClickListener endClickListener) {
        Context c = getActivity().getApplicationContext();

        double recViewHight = mRecyclerView.getHeight();
        // Each question item takes 75% of the list's current height, e.g. 800 px gives 600.
        int qItemViewHeight = (int) (recViewHight * 0.75d);
        String testName = getString(R.string.tool_eat);
        String additionalInfo = "ID: " + Patient.getInstance().patientId;
        TestAdapter.OnAnswerDoneListener onAnswerDone = new TestAdapter.OnAnswerDoneListener() {
            @Override
            public void onDone(int adapterPosition) {
                // After an answer the list scrolls two positions ahead unless that would pass the
                // end: with 12 items, an answer at 9 scrolls to 11, and an answer at 10 does not
                // scroll.
                if (adapterPosition < mAdapter.getItemCount() - 1 - 1) {
                    mRecyclerView.smoothScrollToPosition(adapterPosition + 1 + 1);
                }
            }
        };
        mAdapter = new TestEatAdapter(c, qItemViewHeight, testName, additionalInfo, infoClickListener, endClickListener, onAnswerDone);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setAnswers(Cursor c) {
        TreeMap<Integer, Integer> answers = new TreeMap<Integer, Integer>();
        // A null or empty cursor leaves the map empty, so the adapter gets no answers. A repeated
        // question number keeps the value from the last row.
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    int questionNumber = c.getInt(c.getColumnIndex("question_number"));
                    int number = c.getInt(c.getColumnIndex("number"));
                    answers.put(questionNumber, number);

                } while (c.moveToNext());
            }
        }

        mAdapter.setAnswers(answers);
    }

    @Override
    protected void onTestDone() {
        // Answers are queued for saving before the result screen opens, because that screen reads
        // them from the answers table and not from this adapter.
        saveAnswers();
        if (getActivity() instanceof MainActivity){
            MainActivity act = (MainActivity) getActivity();

            act.showFragment(false, Defines.FRAGMENT_TYPE_TOOL_EAT_RESULT);
        }
    }

    @Override
    protected int getLoaderId() {
        return ANSWERS_LOADER_ID;
    }

    @Override
    protected void onSaveInstanceStateAnswers(Bundle outState, String key) {
        if (mAdapter != null) {
            outState.putSerializable(key, mAdapter.getAnswers());
        }
    }

    @Override
    protected boolean isFullHeightQuestion() {
        return true;
    }

    @Override
    protected void onRestoreInstanceStateAnswers(Bundle savedInstanceState, String key) {
        if (mAdapter != null) {
            // A new TreeMap is built from the stored Map so the adapter gets sorted keys. The cast
            // is unchecked and assumes Integer keys and values.
            TreeMap<Integer, Integer> tm = new TreeMap<>((Map<Integer, Integer>) savedInstanceState.getSerializable(key));
            mAdapter.setAnswers(tm);

        }
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_EAT;
    }

    @Override
    protected void saveAnswers() {
        TreeMap<Integer, Integer> answers = mAdapter.getAnswers();
        // A null map saves nothing. Otherwise each entry becomes one row tagged TEST_EAT with an
        // empty question_type, which is what EatResultFragment filters on.
        if (answers != null) {
            List<ContentValues> lAnswers = new ArrayList<>();

            for (int questionNumber : answers.keySet()) {
                ContentValues cAnswer = new ContentValues();
                cAnswer.put("test", Defines.TEST_EAT);
                cAnswer.put("question_number", questionNumber);
                cAnswer.put("question_type", "");
                cAnswer.put("number", answers.get(questionNumber));
                lAnswers.add(cAnswer);
            }
            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), lAnswers);
        }

    }
}
