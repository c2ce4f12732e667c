/*
 * Shows the NRS result from stored answers. One loader reads the rows for NRS, its weight-loss and
 * disease-severity follow-ups, intake and intake help, and sorts them into per-test values. Those
 * values, together with the current IMC and patient age, go to TestNrs, which supplies the score,
 * description and conclusion texts. The text views are looked up in onCreateView inside
 * mLlResultContainer from HeaderedFragment. The loader is restarted in onActivityCreated, after
 * that lookup.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestImc;
import com.telderel.nestle.nhs.models.TestNrs;

import java.util.TreeMap;

/**
 * Fragment de resultados de test NRS
 */
public class NrsResultFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the answers loader in this fragment's LoaderManager.
     */
    private final int ANSWERS_LOADER_ID = 29;

    /**
     * Views inside the result layout. onLoadFinished fills all three; onLoaderReset clears only
     * the score and the description.
     */
    private TextView mTvScore;
    private TextView mTvResult;
    private TextView mTvConclusion;

    /**
     * Explicit empty public constructor.
     */
    public NrsResultFragment() {
    }

    /**
     * Static factory for a new fragment.
     */
    @SuppressWarnings("unused")
    public static NrsResultFragment newInstance() {
        return new NrsResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mLlResultContainer is read after super.onCreateView, so these lookups have to stay after
        // that call.
        mTvScore = (TextView) mLlResultContainer.findViewById(R.id.tvResultScore);
        mTvResult = (TextView) mLlResultContainer.findViewById(R.id.tvResultDescription);
        mTvConclusion = (TextView) mLlResultContainer.findViewById(R.id.tvResultConclusion);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restarting the loader, rather than reusing it, makes every activity creation read the
        // stored rows again.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registra el inicio de la pantalla con Google Tag Manager.
     */
    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NRS_RESULTS_PATH);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // getTestType gives TEST_NRS. The rows are ordered by question number and then
                // question type.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ? OR test = ? OR test = ? OR test = ? OR test = ?", new String[]{getTestType(), Defines.TEST_NRS_WEIGHT_LOSS, Defines.TEST_NRS_DISEASE_SEVERITY, Defines.TEST_INTAKE, Defines.TEST_INTAKE_HELP}, "question_number ASC, question_type ASC");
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
                // A value of -1 means no row was found for that single-answer test, and it is
                // passed on to TestNrs as is. When several rows exist, the last one in cursor
                // order wins.
                int intakeAnswer = -1;
                int nrsWeightLoss = -1;
                int nrsDiseaseSeverity = -1;
                TreeMap<Integer, Answer> intakeAnswers = new TreeMap<>();
                TreeMap<Integer, Integer> answers = new TreeMap<>();

                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    do {
                        String testType = data.getString(data.getColumnIndex("test"));
                        int questionNumber = data.getInt(data.getColumnIndex("question_number"));
                        int answer = data.getInt(data.getColumnIndex("number"));
                        switch (testType) {
                            case Defines.TEST_INTAKE:
                                intakeAnswer = answer;
                                break;
                            case Defines.TEST_INTAKE_HELP:
                                String extra1 = (data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")));
                                String extra2 = (data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")));
                                String questiontype = (data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")));
                                Answer intakeHelpAnswer = new Answer(data.getInt(data.getColumnIndex("number")), extra1, extra2, questiontype, data.getInt(data.getColumnIndex("question_number")));
                                // Intake-help answers are keyed by question number, so a later row
                                // with the same number replaces the earlier one.
                                intakeAnswers.put(data.getInt(data.getColumnIndex("question_number")), intakeHelpAnswer);
                                break;
                            case Defines.TEST_NRS:
                                // A later row for the same question overwrites the earlier one.
                                // This differs from the question list's setAnswers, which keeps
                                // the first.
                                answers.put(questionNumber, answer);
                                break;
                            case Defines.TEST_NRS_WEIGHT_LOSS:
                                nrsWeightLoss = answer;
                                break;
                            case Defines.TEST_NRS_DISEASE_SEVERITY:
                                nrsDiseaseSeverity = answer;
                                break;
                            default:
                                break;
                        }
                    } while (data.moveToNext());
                }

                final double imc = TestImc.getScore(Patient.getInstance().weightNow, Patient.getInstance().height);
                // Nothing is shown while detached from a context, because every TestNrs call here
                // needs one.
                if (getContext() != null) {
                    int score = TestNrs.getScore(getContext(), answers, imc, intakeAnswer, intakeAnswers, nrsWeightLoss, nrsDiseaseSeverity, Patient.getInstance().age);
                    mTvScore.setText(String.valueOf(score));
                    mTvResult.setText(TestNrs.getExtraSummary(getContext(), answers, imc, intakeAnswer, intakeAnswers, nrsWeightLoss, nrsDiseaseSeverity));
                    // The conclusion depends only on the score computed above.
                    mTvConclusion.setText(TestNrs.getConsluionPlan(getContext(), score));
                }
                break;
            default:
                // Cursors delivered for any other loader id are closed here.
                data.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // The null checks cover a reset arriving before onCreateView has found the views.
                // The conclusion text is left unchanged.
                if (mTvScore != null) mTvScore.setText("");
                if (mTvResult != null) mTvResult.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected int getResultLayout() {
        // Result layout whose score, description and conclusion views onCreateView looks up.
        return R.layout.item_result_nrs;
    }

    @Override
    protected String getTestType() {
        return Defines.TEST_NRS;
    }

}
