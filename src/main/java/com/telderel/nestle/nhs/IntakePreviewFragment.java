/*
 * Shows a three-choice summary of food intake, lets the user pick one, and restores the pick from
 * stored answers. A cursor loader reads both the direct intake answer and the detailed intake-test
 * answers. onLoadFinished then selects a button from the direct answer or, failing that, from a
 * score computed over a complete detailed test. A tap selects one button, passes it to saveAnswers
 * and moves on: to the NRS severity or tools screen, or to the next calculator step when a
 * calculator type was passed in. A separate button opens the detailed intake test with the same
 * arguments.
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
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestIntake;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class IntakePreviewFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key naming the test the user came from; other fragments read it to decide where to
     * go next, and it defaults to this fragment's test type when absent.
     */
    public static final String BUNDLE_CURRENT_TEST = IntakePreviewFragment.class.getName() + ".CURRENT_TEST";

    /**
     * Id of the answers loader in this fragment's LoaderManager.
     */
    private final int ANSWERS_LOADER_ID = 20;

    /**
     * The three buttons act as one exclusive choice; their index (0, 1, 2) is the answer number
     * stored and restored.
     */
    private Button mBtnAnswer1;
    private Button mBtnAnswer2;
    private Button mBtnAnswer3;

    /**
     * Calculator type from the arguments, or -1 when this screen is opened outside the calculator
     * flow; -1 drives the non-calculator branches in navigation and tracking.
     */
    private int mCalcType;

    /**
     * Arguments are attached only when non-null, so getArguments() can be null later and every
     * reader checks for that.
     */
    public static IntakePreviewFragment newInstance(Bundle arguments) {
        IntakePreviewFragment newFragment = new IntakePreviewFragment();
        if (arguments != null) {
            newFragment.setArguments(arguments);
        }
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRunBaseBehaviour(true);
        // Set before reading arguments so a missing bundle or missing key both leave the
        // non-calculator value -1.
        mCalcType = -1;
        if (getArguments() != null) {
            mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Hides the inherited return button; the user leaves this screen through one of the answer
        // buttons instead.
        mBtnReturn.setVisibility(View.GONE);

        mBtnAnswer1 = (Button) view.findViewById(R.id.btnAnswer1);
        mBtnAnswer2 = (Button) view.findViewById(R.id.btnAnswer2);
        mBtnAnswer3 = (Button) view.findViewById(R.id.btnAnswer3);

        View.OnClickListener answerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View vClicked) {
                // Re-tapping the already selected button skips the reselection and the save but
                // still navigates on below.
                if (!vClicked.isSelected()) {
                    vClicked.setSelected(true);
                    if (vClicked != mBtnAnswer1) {
                        mBtnAnswer1.setSelected(false);
                    }
                    if (vClicked != mBtnAnswer2) {
                        mBtnAnswer2.setSelected(false);
                    }
                    if (vClicked != mBtnAnswer3) {
                        mBtnAnswer3.setSelected(false);
                    }

                    // Called after the selection states are updated, because saveAnswers derives
                    // the answer from which button is selected.
                    saveAnswers();
                }

                if (getActivity() instanceof MainActivity) {
                    if (mCalcType == -1) {
                        // With no current-test argument the default is TEST_INTAKE, which is not
                        // TEST_NRS, so the user goes to the tools screen; only an explicit
                        // TEST_NRS leads to the severity step.
                        if (getArguments() != null && getArguments().getString(BUNDLE_CURRENT_TEST, getTestType()).equals(Defines.TEST_NRS)) {
                            ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY);
                        } else {
                            ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOLS);
                        }
                    } else {
                        ((MainActivity) getActivity()).showNextCalculatorStep(mCalcType, IntakePreviewFragment.class.getName());
                    }
                }
            }
        };

        mBtnAnswer1.setOnClickListener(answerClickListener);
        mBtnAnswer2.setOnClickListener(answerClickListener);
        mBtnAnswer3.setOnClickListener(answerClickListener);
        // Opens the detailed intake questionnaire, forwarding this fragment's arguments so the
        // calculator type and current test carry through.
        view.findViewById(R.id.btnDoTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_INTAKE, getArguments());
                }
            }
        });

        return view;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // restartLoader rather than initLoader, so the query reruns each time the activity is
        // created and picks up answers saved since the last load.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a different screen path for the standalone and calculator flows, based on
        // whether a calculator type was passed.
        if (mCalcType == -1) {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_INTAKE_PREVIEW_PATH);
        } else {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_INTAKE_PREVIEW_PATH);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Loads rows of both the direct intake answer and the detailed intake test in one
                // query, ordered by question number then question type.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ? OR test = ?", new String[]{Defines.TEST_INTAKE, Defines.TEST_INTAKE_HELP}, "question_number ASC, question_type ASC");
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // -1 means no answer yet; it stays -1 when the cursor is empty, leaving all
                // buttons unselected.
                int previousAnswer = -1;
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    TreeMap<Integer, Answer> previousAnswers = new TreeMap<>();
                    if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                        do {
                            String test = data.getString(data.getColumnIndex("test"));
                            int answer = data.getInt(data.getColumnIndex("number"));
                            switch (test) {
                                case Defines.TEST_INTAKE:
                                    // A direct intake row gives the answer index as is; if several
                                    // exist, the last one in sort order wins.
                                    previousAnswer = answer;
                                    break;
                                case Defines.TEST_INTAKE_HELP:
                                    Integer questionNumber = data.getInt(data.getColumnIndex("question_number"));
                                    Answer finalAnswer = new Answer(data.getInt(data.getColumnIndex("number")), data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")), data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")), data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")), data.getInt(data.getColumnIndex("question_number")));
                                    // Detailed answers are keyed by question number, so a later
                                    // row with the same number (higher question type) replaces an
                                    // earlier one.
                                    previousAnswers.put(questionNumber, finalAnswer);
                                    break;
                            }
                        } while (data.moveToNext());

                        // Without a direct answer, derive one from the detailed intake test score
                        if (previousAnswer == -1 && TestIntake.hasAllAnswers(getActivity(), previousAnswers)) {
                            float nutritionScore = TestIntake.getScoreConsumption(previousAnswers);
                            // Higher score maps to the first button: for example 80 gives 0, 60
                            // gives 1 and 40 gives 2, while exactly 75 or exactly 50 both fall to
                            // 1.
                            if (nutritionScore > 75) {
                                previousAnswer = 0;
                            } else if (nutritionScore < 50) {
                                previousAnswer = 2;
                            } else {
                                previousAnswer = 1;
                            }
                        }

                        // Only indices 0 to 2 change the selection; any other stored number leaves
                        // the buttons as they are.
                        if (previousAnswer > -1) {
                            switch (previousAnswer) {
                                case 0:
                                    mBtnAnswer1.setSelected(true);
                                    mBtnAnswer2.setSelected(false);
                                    mBtnAnswer3.setSelected(false);
                                    break;
                                case 1:
                                    mBtnAnswer1.setSelected(false);
                                    mBtnAnswer2.setSelected(true);
                                    mBtnAnswer3.setSelected(false);
                                    break;
                                case 2:
                                    mBtnAnswer1.setSelected(false);
                                    mBtnAnswer2.setSelected(false);
                                    mBtnAnswer3.setSelected(true);
                            }
                        }
                    }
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
                break;
        }
    }

    private void saveAnswers() {
        // Nothing is stored unless the patient singleton reports isDone(), so a tap before that
        // only changes the selection on screen.
        if (Patient.getInstance().isDone()) {
            // Maps the selected button to its index; with no button selected it stays -1 and
            // nothing is written.
            int answer = -1;
            if (mBtnAnswer1.isSelected()) {
                answer = 0;
            } else if (mBtnAnswer2.isSelected()) {
                answer = 1;
            } else if (mBtnAnswer3.isSelected()) {
                answer = 2;
            }

            if (answer > -1) {
                List<ContentValues> values = new ArrayList<>();
                ContentValues answerValues = new ContentValues();
                answerValues.put("test", Defines.TEST_INTAKE);
                // Stored as question 1 with an empty question type, the same shape the loader
                // reads back as a direct intake answer.
                answerValues.put("question_number", 1);
                answerValues.put("question_type", "");
                answerValues.put("number", answer);
                values.add(answerValues);

                // Hands the single row to the answers service using the application context, so
                // the request does not hold on to the activity.
                AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), values);
            }
        }
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_intake_preview;
    }

    @Override
    protected String getTestType() {
        // Used as the default for the current-test argument above, so an absent argument counts as
        // the intake test itself.
        return Defines.TEST_INTAKE;
    }
}
