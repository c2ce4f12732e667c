/*
 * Lets the user enter arm, calf and abdominal perimeters, either by typing into a field or by
 * dragging the matching seek bar, and shows a weight estimate built from the three values and the
 * sex passed in the arguments. Typed text goes through a text watcher to the seek bar and then to
 * updateWeight. A user drag goes through onProgressChanged into the text field, which fires that
 * same watcher. On accept, positive values are copied onto Patient.getInstance(), a
 * PatientFormFragment found by its class-name tag is told to refresh, and the screen is closed
 * with a back press.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.HelpPatient;
import com.telderel.nestle.nhs.models.Patient;

public class PatientHelpFormFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads them.
     */
    private static String TAG_IS_MALE = "IS_MALE";
    private static String TAG_PERIMETER_ARM = "PERIMETER_ARM";
    private static String TAG_PERIMETER_CALF = "PERIMETER_CALF";
    private static String TAG_PERIMETER_ABDOMINAL = "PERIMETER_ABDOMINAL";

    /**
     * Read from the arguments in onCreateView and passed unchanged to every weight estimate.
     */
    private boolean mIsMale;

    private SeekBar mArmSeekBar = null;
    private SeekBar mCalfSeekBar = null;
    private SeekBar mAbdominalSeekBar = null;
    private EditText mArmEditText = null;
    private EditText mCalfEditText = null;
    private EditText mAbdominalEditText = null;
    private TextView mWeightTextView = null;

    /**
     * All four keys are always written here, so for fragments built this way the containsKey
     * checks in onCreateView always pass.
     */
    public static PatientHelpFormFragment newInstance(int perimeterArm, int perimeterCalf, int perimeterAbdominal, boolean isMale){
        PatientHelpFormFragment fragment = new PatientHelpFormFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_PERIMETER_ARM, perimeterArm);
        bundle.putInt(TAG_PERIMETER_CALF, perimeterCalf);
        bundle.putInt(TAG_PERIMETER_ABDOMINAL, perimeterAbdominal);
        bundle.putBoolean(TAG_IS_MALE, isMale);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_patientform_help, container, false);
        // getArguments() is dereferenced without a check, so the fragment must be given arguments,
        // as newInstance does, before its view is created.
        mIsMale = getArguments().getBoolean(TAG_IS_MALE, false);

        mArmSeekBar = (SeekBar)v.findViewById(R.id.sbPatientArm);
        mArmSeekBar.setOnSeekBarChangeListener(this);
        mCalfSeekBar = (SeekBar)v.findViewById(R.id.sbPatientCalf);
        mCalfSeekBar.setOnSeekBarChangeListener(this);
        mAbdominalSeekBar = (SeekBar)v.findViewById(R.id.sbPatientAbdominal);
        mAbdominalSeekBar.setOnSeekBarChangeListener(this);

        mWeightTextView = (TextView)v.findViewById(R.id.tvPatientWeight);
        mArmEditText = (EditText)v.findViewById(R.id.etPatientArm);
        mCalfEditText = (EditText)v.findViewById(R.id.etPatientCalf);
        mAbdominalEditText = (EditText)v.findViewById(R.id.etPatientAbdominal);

        mArmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // -1 marks a failed parse. Empty text, non-digits or a number too big for int
                // leave it at -1, and so does a negative entry such as "-5", which parses to -5.
                // In each of these cases the bar and the weight stay untouched.
                int progress = -1;
                try{
                    progress = Integer.parseInt(s.toString());
                }catch(Exception e){}

                if(progress > -1){
                    // Setting progress from code reaches onProgressChanged with fromUser false, so
                    // the change does not echo back into this field.
                    mArmSeekBar.setProgress(progress);
                    updateWeight();
                }
            }
        });

        mCalfEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int progress = -1;
                try{
                    progress = Integer.parseInt(s.toString());
                }catch(Exception e){}

                if(progress > -1){
                    mCalfSeekBar.setProgress(progress);
                    updateWeight();
                }
            }
        });

        mAbdominalEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int progress = -1;
                try{
                    progress = Integer.parseInt(s.toString());
                }catch(Exception e){}

                if(progress > -1){
                    mAbdominalSeekBar.setProgress(progress);
                    updateWeight();
                }
            }
        });

        // Setting the text fires the watchers above, which move each bar and compute the first
        // estimate once all three fields are filled. The watchers must therefore be attached
        // before these lines run.
        if(getArguments().containsKey(TAG_PERIMETER_ARM)){
            mArmEditText.setText(String.valueOf(getArguments().getInt(TAG_PERIMETER_ARM, 0)));
        }
        if(getArguments().containsKey(TAG_PERIMETER_CALF)){
            mCalfEditText.setText(String.valueOf(getArguments().getInt(TAG_PERIMETER_CALF, 0)));
        }
        if(getArguments().containsKey(TAG_PERIMETER_ABDOMINAL)){
            mAbdominalEditText.setText(String.valueOf(getArguments().getInt(TAG_PERIMETER_ABDOMINAL, 0)));
        }

        v.findViewById(R.id.btnPatientHelpAccept).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // Values are stored only when the estimate and all three perimeters are non-empty.
                // Otherwise the click skips straight to closing the screen and nothing is saved.
                if(mWeightTextView.getText().toString().length() > 0
                        && mArmEditText.getText().toString().length() > 0
                        && mCalfEditText.getText().toString().length() > 0
                        && mAbdominalEditText.getText().toString().length() > 0){

                    int numArm = 0;
                    try{
                        numArm = Integer.parseInt(mArmEditText.getText().toString());
                    }catch(NumberFormatException e){}

                    // A zero or unparsable entry leaves the patient's stored value unchanged
                    // rather than writing 0.
                    if(numArm > 0){
                        Patient.getInstance().perimeterArm = numArm;
                    }

                    int numCalf = 0;
                    try{
                        numCalf = Integer.parseInt(mCalfEditText.getText().toString());
                    }catch(NumberFormatException e){}

                    if(numCalf > 0){
                        Patient.getInstance().perimeterCalf = numCalf;
                    }

                    int numAbdominal = 0;
                    try{
                        numAbdominal = Integer.parseInt(mAbdominalEditText.getText().toString());
                    }catch(NumberFormatException e){}

                    if(numAbdominal > 0){
                        Patient.getInstance().perimeterAbdominal = numAbdominal;
                    }

                    // The form screen is located by the tag equal to its class name. The
                    // instanceof check guards the cast before asking it to reload its weight from
                    // the values just stored.
                    if(getActivity().getSupportFragmentManager().findFragmentByTag(PatientFormFragment.class.getName()) != null){
                        if(getActivity().getSupportFragmentManager().findFragmentByTag(PatientFormFragment.class.getName()) instanceof PatientFormFragment){
                            ((PatientFormFragment)getActivity().getSupportFragmentManager().findFragmentByTag(PatientFormFragment.class.getName())).updateWeightNowFromHelp();
                        }
                    }
                }

                // Runs whether or not the values were stored, so accept always leaves this screen.
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() instanceof PatientActivity){
            ((PatientActivity)getActivity()).setBackButtonIcon(true);
        }

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_PATIENTFORM2_PATH);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are copied into the text. Programmatic changes made by the
        // watchers are ignored, which keeps text and bar from updating each other in a loop.
        if(fromUser){
            if(seekBar == mArmSeekBar){
                mArmEditText.setText(String.valueOf(progress));
            }else if(seekBar == mCalfSeekBar){
                mCalfEditText.setText(String.valueOf(progress));
            }else if(seekBar == mAbdominalSeekBar){
                mAbdominalEditText.setText(String.valueOf(progress));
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
     * Recomputes only when all three fields have text. If one is empty, the previous estimate
     * stays on screen. Text like "12a" makes Integer.valueOf throw, and then the estimate is
     * cleared instead.
     */
    private void updateWeight(){
        if(mArmEditText.getText().toString().length() > 0
                && mCalfEditText.getText().toString().length() > 0
                && mAbdominalEditText.getText().toString().length() > 0){
            try{
                int weight = HelpPatient.getEstimatedWeight(
                        Integer.valueOf(mArmEditText.getText().toString()),
                        Integer.valueOf(mCalfEditText.getText().toString()),
                        Integer.valueOf(mAbdominalEditText.getText().toString()),
                        mIsMale);
                mWeightTextView.setText(String.valueOf(weight));
            }catch(NumberFormatException e){
               mWeightTextView.setText("");
            }
        }
    }
}
