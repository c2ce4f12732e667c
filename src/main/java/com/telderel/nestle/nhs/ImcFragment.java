/*
 * Shows the IMC score and its description for a completed patient, computed from weight and
 * height, with age also used for the description. When the view is built with a completed patient,
 * it fills the weight and height fields, shows the result and immediately saves a single answer
 * row for the test, with no user input needed.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestImc;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;

public class ImcFragment extends HeaderedFragment {

    private TextView mTvResult;
    private TextView mTvResultDesc;

    public static ImcFragment newInstance() {
        return new ImcFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mTvResult = view.findViewById(R.id.tvResultScore);
        mTvResultDesc = view.findViewById(R.id.tvResultDescription);

        // Height is divided by 100 and shown with two decimals, so 180 becomes "1.80".
        if(Patient.getInstance().isDone()) {
            ((EditText)view.findViewById(R.id.etPatientWeightNow)).setText(String.valueOf(Patient.getInstance().weightNow));
            ((EditText)view.findViewById(R.id.etPatientHeight)).setText(String.format("%.2f", (double)Patient.getInstance().height / 100));

            setImcResult();
            // Runs on every view creation, including recreation after rotation, so the same row is
            // sent again each time.
            saveAnswers();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_IMC_RESULTS_PATH);
    }

    /**
     * A single row, question 1 with number 0, since this test has no choice to record. The patient
     * check repeats the caller's.
     */
    private void saveAnswers() {
        if(Patient.getInstance().isDone()) {
            List<ContentValues> cvList = new ArrayList<>();
            ContentValues values = new ContentValues();
            values.put("test", Defines.TEST_IMC);
            values.put("question_number", 1);
            values.put("question_type", "");
            values.put("number", 0);
            cvList.add(values);

            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), cvList);
        }
    }

    /**
     * The score uses weight and height only; the description also takes the patient's age.
     */
    private void setImcResult() {
        double imc = TestImc.getScore(Patient.getInstance().weightNow, Patient.getInstance().height);
        mTvResult.setText(TestImc.getScoreToString(imc));
        mTvResultDesc.setText(TestImc.getScoreDescription(getContext(), imc, Patient.getInstance().age));
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_result_imc;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_IMC;
    }
}
