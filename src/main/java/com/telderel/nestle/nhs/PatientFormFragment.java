/*
 * A patient data-entry form that pairs each numeric field (age, current weight, usual weight,
 * height) with a SeekBar and keeps the two in step: user drags write the text, and text watchers
 * push parsed values back into the bars. Height is shown in metres with the locale's decimal
 * separator, but the bar and the saved record hold it as integer hundredths. Weight edits
 * recompute a weight-loss percentage. Accept validates the form, builds ContentValues and runs
 * SavePatientTask; on success the values are copied into the shared Patient.getInstance() object
 * and the host activity is told to finish or to show the next fragment. When that shared patient
 * is already done, the form is filled from it and locked.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.HelpPatient;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.tasks.SavePatientTask;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PatientFormFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Argument key for the fragment type handed to MainActivity.showFragment after a successful
     * save; read once in onCreate.
     */
    public static final String BUNDLE_NEXT_FRAGMENT = PatientFormFragment.class.getName() + ".NEXT_FRAGMENT";

    /**
     * Stays -1 when no arguments, or no value under BUNDLE_NEXT_FRAGMENT, were supplied.
     */
    private int mNextFragmentType;

    private SeekBar mAgeSeekBar = null;
    private SeekBar mWeightNowSeekBar = null;
    private SeekBar mWeightNormalSeekBar = null;
    private SeekBar mHeightSeekBar = null;

    private EditText mIdEditText = null;
    private EditText mAgeEditText = null;
    private EditText mWeightNowEditText = null;
    private EditText mWeightNormalEditText = null;
    private EditText mHeightEditText = null;
    private RadioButton mMaleRadioButton = null;
    private RadioButton mFemaleRadioButton = null;
    private TextView mWeightLoss = null;
    private View mVWeightLoss = null;
    private Button mWeightHelpBtn;

    private RadioGroup mGenderRadios = null;

    /**
     * The running save, kept so onPause can cancel it; null when no save is pending.
     */
    private SavePatientTask mSaveTask = null;

    public static PatientFormFragment newInstance() {
        PatientFormFragment fragment = new PatientFormFragment();
        return fragment;
    }

    public static PatientFormFragment newInstance(Bundle arguments) {
        PatientFormFragment fragment = new PatientFormFragment();
        // A null bundle leaves the fragment without arguments, so onCreate keeps mNextFragmentType
        // at -1.
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mNextFragmentType = -1;
        if (getArguments() != null) {
            this.mNextFragmentType = getArguments().getInt(BUNDLE_NEXT_FRAGMENT, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View patientFormLayout = inflater.inflate(R.layout.fragment_patientform, container, false);
        this.mAgeSeekBar = (SeekBar) patientFormLayout.findViewById(R.id.sbPatientAge);
        // All four bars share this fragment as listener; onProgressChanged tells them apart by
        // identity.
        this.mAgeSeekBar.setOnSeekBarChangeListener(this);
        this.mHeightSeekBar = (SeekBar) patientFormLayout.findViewById(R.id.sbPatientHeight);
        this.mHeightSeekBar.setOnSeekBarChangeListener(this);
        this.mWeightNowSeekBar = (SeekBar) patientFormLayout.findViewById(R.id.sbPatientWeightNow);
        this.mWeightNowSeekBar.setOnSeekBarChangeListener(this);
        this.mWeightNormalSeekBar = (SeekBar) patientFormLayout.findViewById(R.id.sbPatientWeightUsual);
        this.mWeightNormalSeekBar.setOnSeekBarChangeListener(this);

        this.mIdEditText = (EditText) patientFormLayout.findViewById(R.id.etPatientId);
        this.mAgeEditText = (EditText) patientFormLayout.findViewById(R.id.etPatientAge);
        this.mWeightNowEditText = (EditText) patientFormLayout.findViewById(R.id.etPatientWeightNow);
        this.mWeightNormalEditText = (EditText) patientFormLayout.findViewById(R.id.etPatientWeightUsual);
        this.mHeightEditText = (EditText) patientFormLayout.findViewById(R.id.etPatientHeight);
        this.mWeightLoss = (TextView) patientFormLayout.findViewById(R.id.tvPatientWeightLoss);
        this.mVWeightLoss = patientFormLayout.findViewById(R.id.llWeightLoss);

        this.mMaleRadioButton = (RadioButton) patientFormLayout.findViewById(R.id.rbPatientGenderMale);
        this.mFemaleRadioButton = (RadioButton) patientFormLayout.findViewById(R.id.rbPatientGenderFemale);
        this.mGenderRadios = (RadioGroup) patientFormLayout.findViewById(R.id.rgPatientGender);
        this.mGenderRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The weight estimate depends on gender, so a gender change re-estimates current
                // weight when help measurements exist. reset's clearCheck also lands here with
                // nothing checked, and the inner test skips that case.
                if (Patient.getInstance().hasWeightHelp()) {
                    if (mMaleRadioButton.isChecked() || mFemaleRadioButton.isChecked()) {
                        updateWeightNowFromHelp();
                    }
                }
            }
        });

        this.mAgeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // -1 marks "no number": empty or non-numeric text makes parseInt throw, the value
                // stays -1 and the bar is left where it was.
                int intValue = -1;
                try {
                    intValue = Integer.parseInt(editable.toString());
                } catch (Exception e) {
                }
                if (intValue > -1) {
                    // A programmatic setProgress reports fromUser false, so onProgressChanged does
                    // not rewrite this text and no update loop starts.
                    mAgeSeekBar.setProgress(intValue);
                }
            }
        });

        this.mWeightNowEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int intValue = -1;
                try {
                    intValue = Integer.parseInt(editable.toString());
                } catch (Exception e) {
                }
                if (intValue > -1) {
                    mWeightNowSeekBar.setProgress(intValue);
                    // Each valid current-weight edit refreshes the weight-loss display.
                    updateWeightLoss();
                }
            }
        });
        this.mWeightNormalEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int intValue = -1;
                try {
                    intValue = Integer.parseInt(editable.toString());
                } catch (Exception e) {
                }
                if (intValue > -1) {
                    mWeightNormalSeekBar.setProgress(intValue);
                    updateWeightLoss();
                }
            }
        });

        this.mHeightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Replace the non-locale decimal separator with the locale one before parsing
                String decSepartor = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() + "";
                String changeDec = ".";
                if (decSepartor.equals(".")) {
                    changeDec = ",";
                }
                if (mHeightEditText.getText().toString().contains(changeDec)) {
                    // setText re-enters this watcher; on that second pass the foreign separator is
                    // gone, so the else branch parses the value. The cursor is moved to the end
                    // because setText resets the selection.
                    mHeightEditText.setText(mHeightEditText.getText().toString().replace(changeDec, decSepartor));
                    mHeightEditText.setSelection(mHeightEditText.getText().length());
                } else {
                    double doubleValue = -1;
                    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                    try {
                        // NumberFormat reads the leading number in the default locale; empty or
                        // unparseable text throws ParseException and leaves -1, so the bar is not
                        // moved.
                        doubleValue = nf.parse(mHeightEditText.getText().toString()).doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (doubleValue > -1) {
                        // Metres to hundredths, rounded: 1.75 gives 175.
                        mHeightSeekBar.setProgress((int) Math.round(doubleValue * 100f));
                    }
                }
            }
        });

        (patientFormLayout.findViewById(R.id.btnPatientAccept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid input goes straight to the save task; otherwise only a generic error
                // dialog is shown and nothing is stored.
                if (validateInput()) {
                    saveInputData();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.setMessage(R.string.error_patient_form);
                    alertDialog.setPositiveButton(android.R.string.ok, null);
                    alertDialog.show();
                }
            }
        });

        mWeightHelpBtn = (Button) patientFormLayout.findViewById(R.id.btnWeightHelp);
        mWeightHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help form is given the shared patient's current perimeters and the male
                // flag, the same inputs updateWeightNowFromHelp uses.
                PatientHelpFormFragment fragment = PatientHelpFormFragment.newInstance(
                        Patient.getInstance().perimeterArm, Patient.getInstance().perimeterCalf, Patient.getInstance().perimeterAbdominal,
                        mMaleRadioButton.isChecked());
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                // The help form is added to the container holding this fragment's view, and this
                // form is hidden, not removed. It therefore keeps its state, and popping the back
                // stack shows it again through onHiddenChanged.
                fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), fragment, PatientHelpFormFragment.class.getName());
                fragmentTransaction.hide(PatientFormFragment.this);
                fragmentTransaction.addToBackStack(PatientHelpFormFragment.class.getName());
                fragmentTransaction.commit();
            }
        });

        // For a finished patient, setValues either fills and locks the form or, when the id is not
        // positive, clears it.
        if (Patient.getInstance().isDone()) {
            setValues(Patient.getInstance());
        }

        return patientFormLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The back-button icon is set here and again in onHiddenChanged, so returning from the
        // help form restores it.
        if (getActivity() instanceof PatientActivity) {
            ((PatientActivity) getActivity()).setBackButtonIcon(false);
        }

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_PATIENTFORM_PATH);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (getActivity() instanceof PatientActivity) {
                ((PatientActivity) getActivity()).setBackButtonIcon(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSaveTask != null) {
            // cancel(false) does not interrupt a task that is already running; dropping the
            // reference lets a later accept start a new one.
            mSaveTask.cancel(false);
            mSaveTask = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are copied into text; moves made by the text watchers come with fromUser
        // false and are ignored.
        if (fromUser) {
            if (seekBar == this.mAgeSeekBar) {
                this.mAgeEditText.setText(String.valueOf(progress));
            } else if (seekBar == this.mWeightNowSeekBar) {
                this.mWeightNowEditText.setText(String.valueOf(progress));
            } else if (seekBar == this.mWeightNormalSeekBar) {
                this.mWeightNormalEditText.setText(String.valueOf(progress));
            } else if (seekBar == this.mHeightSeekBar) {
                // Progress is hundredths of a metre: 175 gives 1.75, shown as "1.75" or "1,75"
                // depending on the default locale. The height watcher then parses that text and
                // sets progress 175 again, this time with fromUser false.
                double newValue = 0;
                if (progress > 0) {
                    newValue = progress / 100d;
                }
                this.mHeightEditText.setText(String.format("%.2f", newValue));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Requires a gender choice, all five text fields non-empty and a height that parses as a
     * number. Age and the weights are only checked for being non-empty here.
     */
    private boolean validateInput() {
        boolean isValid = false;

        isValid = (this.mMaleRadioButton.isChecked() || this.mFemaleRadioButton.isChecked());
        if (isValid) {
            isValid &= (this.mIdEditText.getText().toString().length() > 0);
            isValid &= (this.mAgeEditText.getText().toString().length() > 0);
            isValid &= (this.mWeightNowEditText.getText().toString().length() > 0);
            isValid &= (this.mWeightNormalEditText.getText().toString().length() > 0);
            isValid &= (this.mHeightEditText.getText().toString().length() > 0);

            if (isValid) {
                double doubleValue = -1;
                NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                try {
                    doubleValue = nf.parse(this.mHeightEditText.getText().toString()).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A failed parse keeps -1, which fails this test.
                isValid &= (doubleValue > -1);
            }
        }

        return isValid;
    }

    private void saveInputData() {
        final ContentValues cvData = new ContentValues();
        cvData.put("id_patient", this.mIdEditText.getText().toString());
        // Age and both weights are stored as whole integers, the same units as their seek bars.
        cvData.put("age", Integer.parseInt(this.mAgeEditText.getText().toString()));
        cvData.put("weight_now", Integer.parseInt(this.mWeightNowEditText.getText().toString()));
        cvData.put("weight_usual", Integer.parseInt(this.mWeightNormalEditText.getText().toString()));

        double doubleValue = 0;
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        try {
            doubleValue = nf.parse(this.mHeightEditText.getText().toString()).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Height is stored as integer hundredths, like the seek bar: "1,75" gives 175.
        cvData.put("height", (int) Math.round(doubleValue * 100f));

        // "M" or "F" from the radios, "X" when neither is checked.
        String gender = "X";
        if (this.mMaleRadioButton.isChecked()) {
            gender = "M";
        } else if (this.mFemaleRadioButton.isChecked()) {
            gender = "F";
        }
        cvData.put("gender", gender);
        // The row id is sent only when the shared patient already has a positive id; otherwise the
        // id the task reports is added after a successful save.
        if (Patient.getInstance().id > 0) {
            cvData.put("_id", Patient.getInstance().id);
        }
        // Perimeters come from the shared patient, where the help form keeps them, not from fields
        // on this form.
        cvData.put("perimeter_arm", Patient.getInstance().perimeterArm);
        cvData.put("perimeter_calf", Patient.getInstance().perimeterCalf);
        cvData.put("perimeter_abdominal", Patient.getInstance().perimeterAbdominal);

        this.mSaveTask = new SavePatientTask(getActivity(), new SavePatientTask.OnExecuteRequestDataTask() {
            @Override
            public void finishTask(boolean isResult, int patientId) {
                // On success the record, completed with its id, becomes the shared patient's
                // state. PatientActivity is then told to finish with the result, or MainActivity
                // is asked for the fragment type given in the arguments.
                if (isResult) {
                    if (!cvData.containsKey("_id")) {
                        cvData.put("_id", patientId);
                    }
                    Patient.getInstance().setValues(cvData);
                    if (getActivity() instanceof PatientActivity) {
                        ((PatientActivity) getActivity()).setFinishResult(isResult);
                    } else if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(false, mNextFragmentType);
                    }
                } else {
                    // A failed save leaves the form as it is, so the user can retry with accept.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle(R.string.atention);
                    alertDialog.setMessage(R.string.error_save);
                    alertDialog.setPositiveButton(android.R.string.ok, null);
                    alertDialog.show();
                }
            }
        });
        this.mSaveTask.execute(cvData);
    }

    public void setValues(Patient patient) {
        // A patient without a positive id clears the form. Otherwise every field is filled and
        // then disabled, so the form becomes read-only.
        if (!(patient.id > 0)) {
            reset();
            return;
        }
        this.mIdEditText.setText(patient.patientId);
        this.mAgeEditText.setText(String.valueOf(patient.age));
        // The stored hundredths are converted back to metres with two decimals: 175 gives "1.75"
        // in the default locale. Each setText here fires the matching watcher, which moves the
        // seek bars and refreshes the weight loss.
        this.mHeightEditText.setText(String.format("%.2f", patient.height / 100.0));
        this.mWeightNowEditText.setText(String.valueOf(patient.weightNow));
        this.mWeightNormalEditText.setText(String.valueOf(patient.weightNormal));
        // A gender other than "M" or "F" leaves both radios as they were.
        if (patient.gender.equals("M")) {
            this.mMaleRadioButton.setChecked(true);
        } else if (patient.gender.equals("F")) {
            this.mFemaleRadioButton.setChecked(true);
        }

        this.mAgeSeekBar.setEnabled(false);
        this.mHeightSeekBar.setEnabled(false);
        this.mWeightNowSeekBar.setEnabled(false);
        this.mWeightNormalSeekBar.setEnabled(false);

        this.mIdEditText.setEnabled(false);
        this.mAgeEditText.setEnabled(false);
        this.mWeightNowEditText.setEnabled(false);
        this.mWeightNormalEditText.setEnabled(false);
        this.mHeightEditText.setEnabled(false);

        this.mMaleRadioButton.setEnabled(false);
        this.mFemaleRadioButton.setEnabled(false);

        this.mWeightHelpBtn.setEnabled(false);
    }

    private void reset() {
        // Each cleared field reaches its watcher as empty text, which fails to parse, so the seek
        // bars and the weight-loss view keep their current state.
        this.mIdEditText.setText("");
        this.mAgeEditText.setText("");
        this.mHeightEditText.setText("");
        this.mWeightNowEditText.setText("");
        this.mWeightNormalEditText.setText("");
        this.mGenderRadios.clearCheck();
    }

    /**
     * The estimate uses the shared patient's perimeters and the current gender choice. Writing it
     * into the text fires the current-weight watcher, which moves the seek bar and refreshes the
     * weight loss.
     */
    public void updateWeightNowFromHelp() {
        int weight = HelpPatient.getEstimatedWeight(Patient.getInstance().perimeterArm,
                Patient.getInstance().perimeterCalf, Patient.getInstance().perimeterAbdominal, this.mMaleRadioButton.isChecked());
        this.mWeightNowEditText.setText(String.valueOf(weight));
    }

    /**
     * Shows the share of usual weight that has been lost, rounded to a whole percent. Example:
     * usual 80 and now 70 gives 10 / 80 * 100 = 12.5, shown as "13%". Losses under 1%, such as 200
     * to 199, and no loss at all hide the view.
     */
    private void updateWeightLoss() {
        int currValue = -1;
        int originalValue = -1;
        try {
            // If either parse fails, at least one value stays -1 and the view is hidden below.
            currValue = Integer.parseInt(this.mWeightNowEditText.getText().toString());
            originalValue = Integer.parseInt(this.mWeightNormalEditText.getText().toString());
        } catch (Exception e) {
        }

        // Because currValue is at least 0 and originalValue must be larger, originalValue is
        // positive here, so the division cannot be by zero.
        if (currValue > -1 && originalValue > -1 && originalValue > currValue) {
            // The cast to float comes before the division; otherwise integer division would drop
            // any loss smaller than the usual weight to 0.
            float weightLoss = (float) (originalValue - currValue) / originalValue * 100f;
            if (weightLoss >= 1) {
                int nearestWl = Math.round(weightLoss);
                this.mWeightLoss.setText(nearestWl + "%");
                this.mVWeightLoss.setVisibility(View.VISIBLE);
                return;
            }
        }

        this.mVWeightLoss.setVisibility(View.GONE);
        this.mWeightLoss.setText("");
    }
}
