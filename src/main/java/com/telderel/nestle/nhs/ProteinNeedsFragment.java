/*
 * Lets the user pick a protein coefficient type from a dialog and a coefficient within that type's
 * range, typed or set with a seek bar. The result shown is the patient's current weight times the
 * coefficient. setTypeValues is the central step: it sets the current type, bar range, text and
 * range label, and the text watcher then moves the bar and computes the result. On a fresh start a
 * cursor loader restores the stored answer for this test; after recreation the type comes back
 * from saved state. The return button saves the answer through AnswersIService and moves to the
 * tools screen or the next calculator step.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.ListProteinNeedsTypesDialog;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestProteinNeeds;
import com.telderel.nestle.nhs.services.AnswersIService;
import com.telderel.nestle.nhs.utils.UiUtil;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProteinNeedsFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor>, SeekBar.OnSeekBarChangeListener {
    /**
     * Saved-state key for mCurrentType. It is written only when a type has been chosen.
     */
    private static final String CURRENT_TYPE = ProteinNeedsFragment.class.getName() + ".CURRENT_TYPE";

    private final String DIALOG_NEEDS_TAG = "DIALOG_NEEDS_COEFS";

    /**
     * -1 means the screen runs on its own. Any other value is the calculator this screen is a step
     * of, and it picks the background, analytics path and next screen.
     */
    private int mCalcType;

    private final int ANSWERS_LOADER_ID = 40;
    // Dialog selectors
    private String[] mCoefsNames;
    private Button mBtnProteinCoefType;
    private EditText mEtProteinCoef;
    private SeekBar mSbProteinCoef;
    private TextView mTvRangeInstructions;
    private TextView mTvResult;

    /**
     * Index of the chosen type into mCoefsNames and the Defines coefficient arrays. -1 means none
     * is chosen yet, and the watcher and the seek bar listener do nothing until it is set.
     */
    private int mCurrentType;

    public static ProteinNeedsFragment newInstance(Bundle args) {
        ProteinNeedsFragment fragment = new ProteinNeedsFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mCurrentType = -1;
        } else {
            // Falls back to 0 when the key is absent, which happens if no type had been chosen
            // before the state was saved.
            mCurrentType = savedInstanceState.getInt(CURRENT_TYPE, 0);
        }

        mCalcType = -1;
        if (getArguments() != null)
            mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);

        if (mCalcType > -1) setRunBaseBehaviour(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // setTypeValues bounds the type index by this array's length. It must be filled before any
        // type is applied, which holds because onActivityCreated runs after this method.
        mCoefsNames = getResources().getStringArray(R.array.proteins_coef_types_names);

        mBtnProteinCoefType = (Button) v.findViewById(R.id.btnProteinCoefType);
        mEtProteinCoef = (EditText) v.findViewById(R.id.etProteinCoef);
        mSbProteinCoef = (SeekBar) v.findViewById(R.id.sbProteinCoef);
        mSbProteinCoef.setOnSeekBarChangeListener(this);
        mTvResult = (TextView) v.findViewById(R.id.tvResultScore);
        mTvRangeInstructions = (TextView) v.findViewById(R.id.tvProteinCoefInstructions);

        mBtnProteinCoefType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListProteinNeedsTypesDialog dialog = new ListProteinNeedsTypesDialog();
                dialog.setOnSelectItemListener(new ListProteinNeedsTypesDialog.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(int position) {
                        // The dialog position is used directly as the type index and is passed
                        // with no value, so that type's default coefficient is shown.
                        setTypeValues(position, null);
                    }
                });

                dialog.show(getActivity().getFragmentManager(), DIALOG_NEEDS_TAG);
            }
        });

        mEtProteinCoef.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String charactersInvalid;
                String charactersValid;
                // The locale's decimal separator decides which of '.' and ',' is accepted. The
                // other character is swapped for it, e.g. with a comma locale "1.25" becomes
                // "1,25".
                String charactersDef = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
                if (charactersDef.equals(".")) {
                    charactersInvalid = ",";
                    charactersValid = ".";
                } else {
                    charactersInvalid = ".";
                    charactersValid = ",";
                }
                if (s.toString().contains(charactersInvalid)) {
                    // setText fires this watcher again with the corrected text, so the return
                    // skips parsing the intermediate text. Swapping one character keeps the
                    // length, so the cursor lands at the end of the new text.
                    mEtProteinCoef.setText(s.toString().replace(charactersInvalid, charactersValid));
                    mEtProteinCoef.setSelection(s.length());
                    return;
                }
                // An empty or unparsable entry throws ParseException and leaves -1, so neither the
                // bar nor the result changes.
                double coefficient = -1;
                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                try {
                    coefficient = format.parse(s.toString()).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (coefficient > -1 && mCurrentType > -1) {
                    // Converts the coefficient back to bar steps above the type's lower bound. For
                    // example, with a lower bound of 1.0 and a step of 0.01, an entry of 1.234
                    // gives round(23.4) = 23.
                    mSbProteinCoef.setProgress((int) Math.round((coefficient - Defines.TEST_PROTEIN_COEFS_LOW[mCurrentType]) / Defines.TEST_PROTEIN_COEFS_STEP));
                    setResult(coefficient);
                }
            }
        });

        if (mBtnReturn != null) {
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty result means no valid coefficient has produced a result yet, so the
                    // user is warned instead of saving and moving on.
                    if (!TextUtils.isEmpty(mTvResult.getText())) {
                        saveAnswers();
                        if (getActivity() instanceof MainActivity) {
                            if (mCalcType == -1)
                                ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOLS);
                            else
                                ((MainActivity) getActivity()).showNextCalculatorStep(mCalcType, ProteinNeedsFragment.class.getName());
                        }
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                        alertDialog.setTitle(R.string.atention);
                        alertDialog.setMessage(R.string.error_answers_empty);
                        alertDialog.setPositiveButton(android.R.string.ok, null);
                        alertDialog.show();
                    }
                }
            });
        }

        return v;
    }

    @Override
    protected int getBackgroundColor() {
        if (mCalcType == -1)
            return getResources().getColor(android.R.color.white);
        else
            return getResources().getColor(android.R.color.transparent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh start reads the stored answer from the database. After recreation, the
            // restored type is applied with its default value instead.
            getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        } else {
            setTypeValues(mCurrentType, null);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mCalcType == -1) {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_PROTEINNEEDS_RESULTS_PATH);
        } else {
            GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_PROTEINNEEDS_PATH);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Selects rows for this test, ordered so that question 1 comes first.
                return new CursorLoader(getActivity(),
                        NhsContract.AnswerEntry.CONTENT_URI,
                        null,
                        "test = ?",
                        new String[]{getTestType()},
                        "question_number ASC, question_type ASC");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // Only the first row is read. If it is question 1, its stored type and raw text
                // are restored. If any other question comes first, nothing is applied. With no
                // rows, type 0 and its default are shown.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int questionNumber = cursor.getInt(cursor.getColumnIndex("question_number"));
                    if (questionNumber == 1)
                        setTypeValues(cursor.getInt(cursor.getColumnIndex("number")),
                                cursor.getString(cursor.getColumnIndex("extra1")));
                } else {
                    setTypeValues(0, null);
                }

                break;

            default:
                // Cursors from unknown loaders are closed here. The answers cursor is left to its
                // loader.
                cursor.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                break;

            default:
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mCurrentType > -1) {
            outState.putInt(CURRENT_TYPE, mCurrentType);
        }
        super.onSaveInstanceState(outState);
    }

    private void saveAnswers() {
        if (Patient.getInstance().isDone()) {
            List<ContentValues> answers = new ArrayList<>();
            ContentValues values = new ContentValues();
            values.put("test", getTestType());
            values.put("question_number", 1);
            values.put("question_type", "");
            // The row stores the type index as number and the raw field text as extra1, which is
            // the pair onLoadFinished passes back to setTypeValues.
            values.put("number", mCurrentType);
            values.put("extra1", mEtProteinCoef.getText().toString());
            answers.add(values);

            // The save runs only when Patient.getInstance().isDone() returns true. Otherwise
            // nothing is written, though the return button still navigates.
            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), answers);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser && mCurrentType > -1) {
            // The value is the progress in 0.01 steps above the lower bound of the current type
            double value = (progress * Defines.TEST_PROTEIN_COEFS_STEP) + Defines.TEST_PROTEIN_COEFS_LOW[mCurrentType];
            mEtProteinCoef.setText(String.format("%.2f", value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void setTypeValues(int currentType, String currentValue) {
        // Indexes outside the names array are ignored, which covers the -1 of an unset type. The
        // isAdded check skips updates arriving after the fragment has left its activity, such as
        // late loader or dialog callbacks.
        if (currentType > -1 && currentType < mCoefsNames.length) {
            if (isAdded()) {
                // Set before the text below so that the watcher fired by setText already uses the
                // new type's bounds.
                mCurrentType = currentType;
                mBtnProteinCoefType.setText(UiUtil.buildProteinCoefTitleUppercase(mCoefsNames[currentType]));
                // The value is multiplied by 100 to get two decimals
                mSbProteinCoef.setMax(Math.round((Defines.TEST_PROTEIN_COEFS_HIGHT[currentType] - Defines.TEST_PROTEIN_COEFS_LOW[currentType]) / Defines.TEST_PROTEIN_COEFS_STEP));
                // Setting the text triggers the watcher, which positions the bar and computes the
                // result for this type.
                mEtProteinCoef.setText(TextUtils.isEmpty(currentValue) ? String.format("%.2f", Defines.TEST_PROTEIN_COEFS_DEFAULT[currentType]) : currentValue);
                mTvRangeInstructions.setText(
                        " (" + Defines.TEST_PROTEIN_COEFS_LOW[currentType] + " - " + Defines.TEST_PROTEIN_COEFS_HIGHT[currentType] + ")"
                );
            }
        }
    }

    private void setResult(double result) {
        if (Patient.getInstance().isDone()) {
            // Shown only when Patient.getInstance().isDone() returns true. For example, a weight
            // of 70 with a coefficient of 1.2 gives 84 before formatting.
            mTvResult.setText(TestProteinNeeds.format(Patient.getInstance().weightNow * result));
        }
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_protein;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_PROTEIN_NEEDS;
    }
}
