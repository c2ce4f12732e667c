/*
 * Drives the question list for the MNA test on top of QuestionListFragment, keeping the answers as
 * a TreeMap from question number to chosen number inside a TestMnaAdapter. Answers arrive from a
 * cursor in setAnswers, survive configuration changes through the saved-state Bundle, and are
 * written back through AnswersIService when the test is finished. Finishing then asks MainActivity
 * for the result screen. setAnswers and saveAnswers use mAdapter without a null check, so
 * initAdapter must have run before either is called.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.adapters.TestMnaAdapter;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MnaQuestionListFragment extends QuestionListFragment {

    /**
     * Id of the answers loader in this fragment's LoaderManager.
     */
    private final int ANSWERS_LOADER_ID = 30;

    public static MnaQuestionListFragment newInstance() {
        return new MnaQuestionListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_MNA_TEST_PATH);
    }

    @Override
    protected void initAdapter(View.OnClickListener infoClickListener, View.OnClickListener endClickListener) {
        Context context = getActivity().getApplicationContext();

        // Item height is three quarters of the list height
        double itemHeight = mRecyclerView.getHeight();
        itemHeight *= 0.75;

        String testTitle = getString(R.string.tool_mna);
        // The header label joins the fixed prefix with the id held by the shared Patient instance.
        String patientId = "ID: " + Patient.getInstance().patientId;

        TestAdapter.OnAnswerDoneListener onAnswerDoneListener = new TestAdapter.OnAnswerDoneListener() {
            @Override
            public void onDone(int adapterPosition) {
                // Both the bound and the scroll target sit two positions past the answered item's
                // index. With 10 items, an answer at position 7 passes (7 < 8) and scrolls to 9,
                // while answers at 8 or later leave the list where it is.
                if (adapterPosition < mAdapter.getItemCount() - 1 - 1) { // Scroll to next item if not last question
                    mRecyclerView.smoothScrollToPosition(adapterPosition + 1 + 1);
                }
            }
        };

        // The height is truncated to whole pixels, so a list 1000 pixels high gives items 750
        // pixels high.
        mAdapter = new TestMnaAdapter(context, (int) itemHeight, testTitle, patientId, infoClickListener,
                endClickListener, onAnswerDoneListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setAnswers(Cursor data) {
        // A fresh map is built on every call, so a null or empty cursor hands the adapter an empty
        // map instead of leaving older answers in place.
        TreeMap<Integer, Integer> answers = new TreeMap<>();

        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            int questionNumberIdx = data.getColumnIndex("question_number");
            int numberIdx = data.getColumnIndex("number");
            int questionNumber, number;
            do {
                questionNumber = data.getInt(questionNumberIdx);
                number = data.getInt(numberIdx);
                // A repeated question number overwrites the earlier row, so the last row read for
                // a question wins.
                answers.put(questionNumber, number);
            } while (data.moveToNext());
        }

        mAdapter.setAnswers(answers);
    }

    @Override
    protected void onTestDone() {
        // Saving comes first so the answers are queued for storage before the result screen
        // replaces this one; if the host is not a MainActivity the answers are still saved but the
        // screen does not change.
        saveAnswers();

        MainActivity activity = (MainActivity) (getActivity() instanceof MainActivity ? getActivity() : null);
        if (activity != null) {
            activity.showFragment(false, Defines.FRAGMENT_TYPE_TOOL_MNA_RESULT);
        }
    }

    @Override
    protected void onSaveInstanceStateAnswers(Bundle outState, String bundleKey) {
        if (mAdapter != null) {
            TreeMap<Integer, Integer> answers = mAdapter.getAnswers();
            // Nothing is stored when the adapter has not been created yet.
            outState.putSerializable(bundleKey, answers);
        }
    }

    @Override
    protected void onRestoreInstanceStateAnswers(Bundle savedInstanceState, String bundleKey) {
        if (mAdapter != null) {
            // The restored map is copied into a new TreeMap, so the adapter always gets a map
            // ordered by question number whatever map class the Bundle returns.
            TreeMap<Integer, Integer> answers = new TreeMap<>((Map) savedInstanceState.getSerializable(bundleKey));
            mAdapter.setAnswers(answers);
        }
    }

    @Override
    protected void saveAnswers() {
        TreeMap<Integer, Integer> answers = mAdapter.getAnswers();

        if (answers != null) {
            List<ContentValues> contentValues = new ArrayList<>();

            ContentValues values;
            int questionNumber;
            // The TreeMap yields keys in ascending order, so rows are built from the lowest
            // question number up; a map of question 1 to 2 and question 3 to 0 becomes two rows,
            // (1, 2) and (3, 0).
            for (Integer questionNumberKey : answers.keySet()) {
                questionNumber = questionNumberKey;
                values = new ContentValues();
                values.put("test", Defines.TEST_MNA);
                values.put("question_number", questionNumber);
                // question_type is always an empty string for this test, which is the column the
                // result loader sorts on after question_number.
                values.put("question_type", "");
                values.put("number", answers.get(questionNumber));

                contentValues.add(values);
            }

            // An empty map still starts the service with an empty list; only a null map skips the
            // call.
            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), contentValues);
        }
    }

    @Override
    protected int getLoaderId() {
        return ANSWERS_LOADER_ID;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_MNA;
    }

    @Override
    protected boolean isFullHeightQuestion() {
        return true;
    }
}
