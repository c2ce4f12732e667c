/*
 * Asks the NRS weight-loss question with four buttons whose tags hold their answer numbers. A
 * loader reads the stored TEST_NRS_WEIGHT_LOSS rows, and the first row preselects the button with
 * the matching tag. A click on an unselected button selects only that button and stores its answer
 * through AnswersIService. Every click, whether or not it saves, then moves on to the
 * disease-severity screen.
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

/**
 * Fragment de pregunta de NRS sobre la pérdida de peso
 */
public class NrsWeightLossFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the answers loader in this fragment's LoaderManager.
     */
    private final int ANSWERS_LOADER_ID = 27;

    /**
     * Each button's tag is parsed as an integer answer number. The click listener and
     * onLoadFinished both compare against it to decide which button is selected.
     */
    private Button mBtnAnswer1;
    private Button mBtnAnswer2;
    private Button mBtnAnswer3;
    private Button mBtnAnswer4;

    /**
     * Explicit empty public constructor.
     */
    public NrsWeightLossFragment() {
    }

    /**
     * Static factory for a new fragment.
     */
    @SuppressWarnings("unused")
    public static NrsWeightLossFragment newInstance() {
        return new NrsWeightLossFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRunBaseBehaviour(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The return button is hidden on this screen, so the answer buttons are what move on from
        // it.
        mBtnReturn.setVisibility(View.GONE);

        mBtnAnswer1 = (Button) view.findViewById(R.id.btnAnswer1);
        mBtnAnswer2 = (Button) view.findViewById(R.id.btnAnswer2);
        mBtnAnswer3 = (Button) view.findViewById(R.id.btnAnswer3);
        mBtnAnswer4 = (Button) view.findViewById(R.id.btnAnswer4);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected saves nothing. For example, tapping
                // the button whose tag is "2" selects every button whose tag parses to 2 and then
                // stores 2.
                if (!v.isSelected()) {
                    int answer = Integer.valueOf(v.getTag().toString());
                    mBtnAnswer1.setSelected(answer == Integer.valueOf(mBtnAnswer1.getTag().toString()));
                    mBtnAnswer2.setSelected(answer == Integer.valueOf(mBtnAnswer2.getTag().toString()));
                    mBtnAnswer3.setSelected(answer == Integer.valueOf(mBtnAnswer3.getTag().toString()));
                    mBtnAnswer4.setSelected(answer == Integer.valueOf(mBtnAnswer4.getTag().toString()));
                    // The answer is stored before the next screen is shown.
                    saveAnswers(answer);
                }
                // Every click moves to the disease severity screen.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY);
                }
            }
        };

        mBtnAnswer1.setOnClickListener(listener);
        mBtnAnswer2.setOnClickListener(listener);
        mBtnAnswer3.setOnClickListener(listener);
        mBtnAnswer4.setOnClickListener(listener);

        return view;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registra el inicio de la pantalla con Google Tag Manager.
     */
    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NRS_WEIGHT_LOSS_PATH);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Reads only this test's rows; onLoadFinished uses the first of them.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ?", new String[]{getTestType()}, "question_number ASC, question_type ASC");
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case ANSWERS_LOADER_ID:
                if (data != null && data.getCount() > 0) {
                    if (data.moveToFirst()) {
                        // If no tag matches the stored number, no button ends up selected. An
                        // empty cursor leaves the buttons as they are.
                        int answer = data.getInt(data.getColumnIndex("number"));
                        mBtnAnswer1.setSelected(answer == Integer.valueOf(mBtnAnswer1.getTag().toString()));
                        mBtnAnswer2.setSelected(answer == Integer.valueOf(mBtnAnswer2.getTag().toString()));
                        mBtnAnswer3.setSelected(answer == Integer.valueOf(mBtnAnswer3.getTag().toString()));
                        mBtnAnswer4.setSelected(answer == Integer.valueOf(mBtnAnswer4.getTag().toString()));
                    }
                }
                break;
            default:
                data.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // This fragment holds no cursor or view state to release on reset.
                break;
            default:
                break;
        }
    }

    private void saveAnswers(int answer) {
        // The answer is stored only for a complete patient record; otherwise the selection shows
        // on screen but is not written. Each write is a single row with question number 1 and an
        // empty question type.
        if (Patient.getInstance().isDone()) {
            List<ContentValues> valueList = new ArrayList<>();
            ContentValues values = new ContentValues();
            values.put("test", getTestType());
            values.put("question_number", 1);
            values.put("question_type", "");
            values.put("number", answer);
            valueList.add(values);

            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), valueList);
        }
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_nrs_weight_loss;
    }

    @Override
    protected String getTestType() {
        // Test key used both by the loader's selection and by saveAnswers.
        return Defines.TEST_NRS_WEIGHT_LOSS;
    }

}
