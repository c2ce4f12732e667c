/*
 * Shows two results from the shared Patient singleton: a partial score computed from patient data
 * alone, and a full score once both correction factors FA and FE are chosen. The index of each
 * chosen factor is kept as the tag of its TextView, with -1 meaning none chosen. A factor can
 * arrive three ways: a dialog pick, a stored answer read by the CursorLoader on a fresh start, or
 * the saved Bundle after recreation. Each of these sets text and tag and then calls setGetResult.
 * The return button requires both factors, saves them through AnswersIService, and then navigates
 * either to tools or to the next calculator step.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.ListCorrectionFactorsDialog;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestGet;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;

public class GetFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle keys for the chosen FA and FE indices across recreation; they are prefixed with the
     * class name to keep them apart from other keys in the same Bundle.
     */
    private static final String CURRENT_FA = GetFragment.class.getName() + ".CURRENT_FA";
    private static final String CURRENT_FE = GetFragment.class.getName() + ".CURRENT_FE";

    /**
     * Both factor dialogs are shown under this one tag.
     */
    private final String DIALOG_FACTOR_TAG = "DIALOG_FACTOR";
    /**
     * onCreateLoader and onLoadFinished compare against this id to recognise the stored-answers
     * query.
     */
    private final int ANSWERS_LOADER_ID = 35;

    /**
     * Calculator type taken from the arguments. -1 means the screen was opened on its own; any
     * other value means it is a calculator step, which changes the background, the screen event
     * and where the return button goes.
     */
    private int mCalcType;
    private TextView mTvResultGeb;
    private TextView mTvResultGet;
    private TextView mEtFa;
    private TextView mEtFe;

    /**
     * Arguments are attached only when non-null, so getArguments() stays null otherwise and
     * onCreate leaves mCalcType at -1.
     */
    public static GetFragment newInstance(Bundle arguments) {
        GetFragment getFragment = new GetFragment();

        if (arguments != null) {
            getFragment.setArguments(arguments);
        }

        return getFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // HeaderedFragment.onCreate calls setRunBaseBehaviour(false), so turning it back on below
        // only sticks because it comes after this call.
        super.onCreate(savedInstanceState);

        mCalcType = -1;

        if (getArguments() != null) {
            mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);
        }

        if (mCalcType > -1) {
            setRunBaseBehaviour(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates the shared frame plus the layout from getResultLayout, so the
        // result and factor views looked up below only exist after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mTvResultGeb = view.findViewById(R.id.tvResultScore1);
        mTvResultGet = view.findViewById(R.id.tvResultScore2);
        mEtFa = view.findViewById(R.id.etFA);
        mEtFe = view.findViewById(R.id.etFE);

        // Tag -1 marks no FA chosen; setGetResult, saveAnswers, onSaveInstanceState and the return
        // button all test for a tag above -1.
        mEtFa.setText(R.string.button_select);
        mEtFa.setTag(-1);

        mEtFa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is created on each tap. On selection the item index becomes the
                // tag, the text shows the description with the factor value such as "label (1.2)",
                // and the score is recomputed.
                ListCorrectionFactorsDialog dialog = createDialogFactors(ListCorrectionFactorsDialog.TYPE.FA);

                dialog.setOnSelectItemListener(new ListCorrectionFactorsDialog.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(int item, String description, double tag) {
                        mEtFa.setText(description + " (" + String.valueOf(tag) + ")");
                        mEtFa.setTag(item);
                        setGetResult();
                    }
                });

                dialog.show(getActivity().getFragmentManager(), DIALOG_FACTOR_TAG);
            }
        });

        mEtFe.setText(R.string.button_select);
        mEtFe.setTag(-1);

        mEtFe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as FA, but the dialog lists FE factors and the result goes into the FE
                // view and tag.
                ListCorrectionFactorsDialog dialog = createDialogFactors(ListCorrectionFactorsDialog.TYPE.FE);

                dialog.setOnSelectItemListener(new ListCorrectionFactorsDialog.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(int item, String description, double tag) {
                        mEtFe.setText(description + " (" + String.valueOf(tag) + ")");
                        mEtFe.setTag(item);
                        setGetResult();
                    }
                });

                dialog.show(getActivity().getFragmentManager(), DIALOG_FACTOR_TAG);
            }
        });

        // The form is prefilled only for a completed patient. Height is divided by 100 and shown
        // with two decimals, so 172 becomes "1.72". The partial score needs only patient data, so
        // it is shown now; the full score waits for both factors.
        if(Patient.getInstance().isDone()) {
            ((EditText)view.findViewById(R.id.etPatientAge)).setText(String.valueOf(Patient.getInstance().age));
            ((EditText)view.findViewById(R.id.etPatientWeightNow)).setText(String.valueOf(Patient.getInstance().weightNow));
            ((EditText)view.findViewById(R.id.etPatientHeight)).setText(String.format("%.2f", (double)Patient.getInstance().height / 100));

            // A gender other than "M" or "F" leaves both radio buttons unchecked.
            if(Patient.getInstance().gender.equals("M")) {
                ((RadioButton) view.findViewById(R.id.rbPatientGenderMale)).setChecked(true);
            } else if(Patient.getInstance().gender.equals("F")) {
                ((RadioButton) view.findViewById(R.id.rbPatientGenderFemale)).setChecked(true);
            }

            setGebResult();
        }

        // The superclass sets mBtnReturn only if the layout has btnReturn; this listener replaces
        // the superclass one, which always went to tools.
        if (mBtnReturn != null) {
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving and leaving require both factors; otherwise an alert is shown and the
                    // screen stays open.
                    if((int)(mEtFa.getTag()) > -1 && (int)(mEtFe.getTag()) > -1) {
                        saveAnswers();
                        if (getActivity() instanceof MainActivity) {
                            // Opened on its own, it returns to tools; in a calculator flow,
                            // MainActivity picks the next step from the type and this class name.
                            if (mCalcType == -1) {
                                ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOLS);
                            } else {
                                ((MainActivity) getActivity()).showNextCalculatorStep(mCalcType, GetFragment.class.getName());
                            }
                        }
                    } else {
                        AlertDialog.Builder builderError = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                        builderError.setTitle(R.string.atention);
                        builderError.setMessage(R.string.error_answers_empty);
                        builderError.setPositiveButton(android.R.string.ok, null);
                        builderError.show();
                    }
                }
            });
        }

        return view;
    }

    @Override
    protected int getBackgroundColor() {
        // White when opened on its own, transparent inside a calculator flow.
        if (mCalcType == -1) {
            return getResources().getColor(android.R.color.white);
        } else {
            return getResources().getColor(android.R.color.transparent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen event path differs between the standalone results screen and the calculator
        // step.
        if (mCalcType == -1) {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_GET_RESULTS_PATH);
        } else {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_GET_PATH);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the factor views exist. On a fresh creation, restartLoader
        // discards any loader with this id and queries the stored answers anew; on recreation the
        // saved indices are reapplied and no query runs.
        if(savedInstanceState == null) {
            getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        } else {
            setFaFactor(savedInstanceState.getInt(CURRENT_FA, -1));
            setFeFactor(savedInstanceState.getInt(CURRENT_FE, -1));

            setGetResult();
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Writes one row per chosen factor for this test: question 1 holds the FA index and question 2
     * the FE index, in "number". onLoadFinished reads these same question numbers back. Nothing is
     * written unless the patient is done.
     */
    private void saveAnswers() {
        if(Patient.getInstance().isDone()) {
            List<ContentValues> cvList = new ArrayList<>();

            if((int)(mEtFa.getTag()) > -1) {
                ContentValues values = new ContentValues();
                values.put("test", Defines.TEST_GET);
                values.put("question_number", 1);
                values.put("question_type", "");
                values.put("number", (int)(mEtFa.getTag()));
                cvList.add(values);
            }

            if((int)(mEtFe.getTag()) > -1) {
                ContentValues values = new ContentValues();
                values.put("test", Defines.TEST_GET);
                values.put("question_number", 2);
                values.put("question_type", "");
                values.put("number", (int)(mEtFe.getTag()));
                cvList.add(values);
            }

            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), cvList);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects only this test's rows, ordered by question number so FA (1) comes before FE (2).
        // Any other id gets null.
        if(id == ANSWERS_LOADER_ID) {
            return new CursorLoader(getActivity(),
                    NhsContract.AnswerEntry.CONTENT_URI,
                    null,
                    "test = ?",
                    new String[]{Defines.TEST_GET},
                    "question_number ASC, question_type ASC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == ANSWERS_LOADER_ID) {

            // An empty cursor leaves both factors unset. The activity check is needed because
            // setFaFactor and setFeFactor look up factors through the activity.
            if(data != null && data.getCount() > 0 && data.moveToFirst() && getActivity() != null) {
                do {
                    int questionNumber = data.getInt(data.getColumnIndex("question_number"));
                    // Rows with other question numbers are ignored; if a question appears twice,
                    // the later row wins because each call overwrites text and tag.
                    if(questionNumber == 1) {
                        setFaFactor(data.getInt(data.getColumnIndex("number")));
                    } else if(questionNumber == 2) {
                        setFeFactor(data.getInt(data.getColumnIndex("number")));
                    }
                } while (data.moveToNext());

                // The score is computed once, after all rows are applied.
                setGetResult();
            }
        } else {
            data.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only chosen indices are stored; a missing key reads back as -1 in onActivityCreated,
        // which setFaFactor and setFeFactor ignore.
        if((int)(mEtFa.getTag()) > -1) {
            outState.putInt(CURRENT_FA, (int)(mEtFa.getTag()));
        }
        if((int)(mEtFe.getTag()) > -1) {
            outState.putInt(CURRENT_FE, (int)(mEtFe.getTag()));
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * -1 leaves the view on its "select" text. Any other index is resolved to a (value, label)
     * pair and shown as "label (value)", matching the dialog callback.
     */
    private void setFaFactor(int index) {
        if(index == -1) return;

        Pair<Double, String> pair = ListCorrectionFactorsDialog.getFAFactorByIndex(getActivity(), index);
        mEtFa.setText(pair.second + " (" + pair.first + ")");
        mEtFa.setTag(index);
    }

    private void setFeFactor(int index) {
        if(index == -1) return;

        Pair<Double, String> pair = ListCorrectionFactorsDialog.getFEFactorByIndex(getActivity(), index);
        mEtFe.setText(pair.second + " (" + pair.first + ")");
        mEtFe.setTag(index);
    }

    /**
     * The dialog learns which list to show from "TYPE_ARG", which holds the enum constant's name.
     */
    private ListCorrectionFactorsDialog createDialogFactors(ListCorrectionFactorsDialog.TYPE type) {
        Bundle args = new Bundle();
        args.putString("TYPE_ARG", type.toString());
        ListCorrectionFactorsDialog dialog = new ListCorrectionFactorsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Uses only the patient's weight, height, age and gender, so it can be shown before any factor
     * is chosen.
     */
    private void setGebResult() {
        double geb = TestGet.getPartialScore(Patient.getInstance().weightNow, Patient.getInstance().height, Patient.getInstance().age, Patient.getInstance().gender);
        mTvResultGeb.setText(TestGet.getScoreToString(geb));
    }

    /**
     * Returns early when detached or finishing, because factor lookup needs the activity. With FA
     * tag 0 and FE tag 2, the numeric values (pair.first) of those entries go into
     * TestGet.getScore with the patient data.
     */
    private void setGetResult() {
        if(getActivity() == null || getActivity().isFinishing()) return;

        if((int)(mEtFa.getTag()) > -1 && (int)(mEtFe.getTag()) > -1) {
            Pair<Double, String> pairFA = ListCorrectionFactorsDialog.getFAFactorByIndex(getActivity(), (int)(mEtFa.getTag()));
            Pair<Double, String> pairFE = ListCorrectionFactorsDialog.getFEFactorByIndex(getActivity(), (int)(mEtFe.getTag()));
            double get = TestGet.getScore(Patient.getInstance().weightNow, Patient.getInstance().height, Patient.getInstance().age, Patient.getInstance().gender, pairFA.first, pairFE.first);
            mTvResultGet.setText(TestGet.getScoreToString(get));
        }
    }


    /**
     * One layout holds both score lines and the two factor selectors.
     */
    @Override
    protected int getResultLayout() {
        return R.layout.item_result_get;
    }

    /**
     * Selects the title and the info dialog content in the superclass, and matches the "test"
     * column used when saving and loading answers.
     */
    @Override
    protected String getTestType() {
        return Defines.TEST_GET;
    }
}
