/*
 * Presents the single question of the NRS disease-severity test as four buttons whose tags carry
 * the answer numbers. A CursorLoader over the stored answers for this test type preselects the
 * button that matches the first row. A click selects only the matching button, stores the answer
 * through AnswersIService when the Patient singleton reports done, and then moves MainActivity on
 * to the NRS result screen. Apart from the database, the buttons' selected state is the only place
 * this fragment keeps the current answer.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;

public class NrsDiseaseSeverityFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final int ANSWERS_LOADER_ID = 28;
    private Button mBtnAnswer1, mBtnAnswer2, mBtnAnswer3, mBtnAnswer4;

    public static NrsDiseaseSeverityFragment newInstance() {
        return new NrsDiseaseSeverityFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRunBaseBehaviour(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mBtnReturn.setVisibility(View.GONE);
        mBtnAnswer1 = (Button)v.findViewById(R.id.btnAnswer1);
        mBtnAnswer2 = (Button)v.findViewById(R.id.btnAnswer2);
        mBtnAnswer3 = (Button)v.findViewById(R.id.btnAnswer3);
        mBtnAnswer4 = (Button)v.findViewById(R.id.btnAnswer4);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a button that is already selected skips the reselect and the save and
                // only navigates on, so repeating the same answer never queues a second write.
                if (!v.isSelected()) {
                    // Each button's tag must be a string that parses as an integer. The
                    // comparisons unbox and compare values, so tapping the button tagged 3 selects
                    // it and deselects the other three.
                    int answer = Integer.valueOf(v.getTag().toString());
                    mBtnAnswer1.setSelected(answer == Integer.valueOf(mBtnAnswer1.getTag().toString()));
                    mBtnAnswer2.setSelected(answer == Integer.valueOf(mBtnAnswer2.getTag().toString()));
                    mBtnAnswer3.setSelected(answer == Integer.valueOf(mBtnAnswer3.getTag().toString()));
                    mBtnAnswer4.setSelected(answer == Integer.valueOf(mBtnAnswer4.getTag().toString()));
                    saveAnswers(answer);
                }
                // Launch next step
                MainActivity activity = (MainActivity) (getActivity() instanceof MainActivity ? getActivity() : null);
                if (activity != null)
                    activity.showFragment(false, Defines.FRAGMENT_TYPE_TOOL_NRS_RESULT);
            }
        };
        mBtnAnswer1.setOnClickListener(onClickListener);
        mBtnAnswer2.setOnClickListener(onClickListener);
        mBtnAnswer3.setOnClickListener(onClickListener);
        mBtnAnswer4.setOnClickListener(onClickListener);

        return v;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restarting rather than initialising forces a fresh query each time, so the preselection
        // reflects the latest stored answer.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NRS_DISEASE_SEVERITY_PATH);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID: {
                // Rows for this test type only, ordered by question number then question type; any
                // other id gets no loader.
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
                // Only the first answer row is used
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    // The stored number is matched against each button's tag; a value that equals
                    // no tag leaves all four buttons unselected.
                    int number = data.getInt(data.getColumnIndex("number"));
                    mBtnAnswer1.setSelected(number == Integer.valueOf(mBtnAnswer1.getTag().toString()));
                    mBtnAnswer2.setSelected(number == Integer.valueOf(mBtnAnswer2.getTag().toString()));
                    mBtnAnswer3.setSelected(number == Integer.valueOf(mBtnAnswer3.getTag().toString()));
                    mBtnAnswer4.setSelected(number == Integer.valueOf(mBtnAnswer4.getTag().toString()));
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
                // Nothing is cleared on reset, so the buttons keep their last selection.
                break;
            }
        }
    }

    /**
     * Writes a single row with question number 1 and an empty question type, which is the row the
     * loader above reads back. When the patient is not done, nothing is stored and a later load
     * will not reselect this choice.
     */
    private void saveAnswers(final int answer) {
        // Save answers only when the patient is done
        if (Patient.getInstance().isDone()) {
            List<ContentValues> contentValues = new ArrayList<>();
            ContentValues values;

            values = new ContentValues();
            values.put("test", getTestType());
            values.put("question_number", 1);
            values.put("question_type", "");
            values.put("number", answer);
            contentValues.add(values);

            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), contentValues);
        }
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_nrs_disease_severity;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_NRS_DISEASE_SEVERITY;
    }
}
