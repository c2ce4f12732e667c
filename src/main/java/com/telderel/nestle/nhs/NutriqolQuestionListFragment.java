/*
 * Runs the NutriQoL questionnaire on top of the shared question-list fragment, supplying its
 * loader id and test type and building the adapter. Answers travel as a map from question number
 * to a map of question type to chosen number. That map is built from loaded rows, held by the
 * adapter, kept in the saved-instance Bundle across recreation and flattened into rows when saved.
 * Ending the test saves the answers before asking for the result screen.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.adapters.TestNutriqolAdapter;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NutriqolQuestionListFragment extends QuestionListFragment {
    private final int ANSWERS_LOADER_ID = 10;

    public NutriqolQuestionListFragment() {
    }

    public static NutriqolQuestionListFragment newInstance() {
        return new NutriqolQuestionListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NUTRIQOL_TEST_PATH);
    }

    @Override
    protected int getLoaderId() {
        return ANSWERS_LOADER_ID;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_NUTRIQOL;
    }

    @Override
    protected boolean isFullHeightQuestion() {
        return true;
    }

    @Override
    protected void initAdapter(View.OnClickListener infoClickListener, View.OnClickListener endClickListener) {
        Context appContext = getActivity().getApplicationContext();
        // The list height in pixels. Items get 75% of it, so 1000 px gives 750 px per item. It
        // reads 0 if the list has not been laid out yet.
        double listHeight = mRecyclerView.getHeight();

        TestAdapter.OnAnswerDoneListener answerDoneListener = new TestAdapter.OnAnswerDoneListener() {
            @Override
            public void onDone(int questionNumber) {
                // Scrolls to the next position only while questionNumber is below the item count
                // minus two. With 10 items, answering positions 0 to 7 scrolls to 1 to 8, while
                // answering 8 or later scrolls nowhere.
                if (questionNumber < mAdapter.getItemCount() - 1 - 1) {
                    mRecyclerView.smoothScrollToPosition(questionNumber + 1);
                }
            }
        };

        // The int cast drops any fraction, so a height of 1001 px gives items of 750 px.
        mAdapter = new TestNutriqolAdapter(appContext, (int) (listHeight * 0.75),
                getString(R.string.tool_nutriqol), "ID: " + Patient.getInstance().patientId,
                infoClickListener, endClickListener, answerDoneListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setAnswers(Cursor cursor) {
        // A TreeMap keeps question numbers ascending whatever order the rows arrive in. A null or
        // empty cursor leaves it empty, and the adapter still receives that empty map.
        TreeMap<Integer, HashMap<String, Integer>> answers = new TreeMap<>();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            int questionNumber;
            String questionType;
            int number;

            do {
                questionNumber = cursor.getInt(cursor.getColumnIndex("question_number"));
                questionType = cursor.getString(cursor.getColumnIndex("question_type"));
                number = cursor.getInt(cursor.getColumnIndex("number"));

                if (!answers.containsKey(questionNumber)) {
                    answers.put(questionNumber, new HashMap<String, Integer>());
                }
                // Rows that repeat the same question number and type overwrite each other, so the
                // last one read wins.
                answers.get(questionNumber).put(questionType, number);
            } while (cursor.moveToNext());
        }

        mAdapter.setAnswers(answers);
    }

    @Override
    protected void onTestDone() {
        // Saving runs first. The result screen queries stored rows whose test column equals
        // TEST_NUTRIQOL, the same value saveAnswers writes.
        saveAnswers();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_NUTRIQOL_RESULT);
        }
    }

    @Override
    protected void onSaveInstanceStateAnswers(Bundle outState, String key) {
        if (mAdapter != null && mAdapter.getAnswers() != null) {
            // Stores the adapter's TreeMap itself. Nothing is written when there is no adapter or
            // no answers, and restore then treats that as no saved state.
            outState.putSerializable(key, mAdapter.getAnswers());
        }
    }

    @Override
    protected void onRestoreInstanceStateAnswers(Bundle savedInstanceState, String key) {
        //Update answers
        if (mAdapter != null && savedInstanceState != null && savedInstanceState.containsKey(key)
                && savedInstanceState.getSerializable(key) != null) {
            // Casting to Map and copying, rather than casting to TreeMap, accepts whatever Map
            // type the Bundle hands back and restores ordering by question number.
            TreeMap<Integer, HashMap<String, Integer>> answers = new TreeMap<>(
                    (Map<Integer, HashMap<String, Integer>>) savedInstanceState.getSerializable(key));
            mAdapter.setAnswers(answers);
        }
    }

    @Override
    protected void saveAnswers() {
        TreeMap<Integer, HashMap<String, Integer>> answers = mAdapter.getAnswers();
        if (answers != null) {
            ContentValues content;
            List<ContentValues> values = new ArrayList<>();
            // Writes one content row per question and type, each tagged with the test name, so two
            // questions with two types each give four rows sent in a single call. An empty map
            // still sends an empty list.
            for (int questionNumber : answers.keySet()) {
                for (String questionType : answers.get(questionNumber).keySet()) {
                    content = new ContentValues();
                    content.put("test", Defines.TEST_NUTRIQOL);
                    content.put("question_number", questionNumber);
                    content.put("question_type", questionType);
                    content.put("number", answers.get(questionNumber).get(questionType));

                    values.add(content);
                }
            }

            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), values);
        }
    }
}
