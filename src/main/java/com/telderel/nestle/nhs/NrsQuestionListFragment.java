/*
 * Runs the NRS question list on top of QuestionListFragment. Stored NRS answers go from the base
 * loader into setAnswers, which fills the adapter; the first non-empty load is also kept as a
 * baseline in mPreviousAnswers. When the test is finished, onTestDone calls saveAnswers, which
 * deletes old NRS and follow-up rows if the answers differ from that baseline and then writes
 * every current answer. A second loader reads intake rows to set mIntakeDone, and onTestDone
 * combines that flag with the IMC and the answers to pick the next screen. The baseline survives
 * recreation through the saved-instance bundle: onCreate clears it and onCreateView restores it.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telderel.nestle.nhs.adapters.TestNrsAdapter;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestImc;
import com.telderel.nestle.nhs.models.TestIntake;
import com.telderel.nestle.nhs.models.TestNrs;
import com.telderel.nestle.nhs.services.AnswersIService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment de preguntas para test NRS
 */
public class NrsQuestionListFragment extends QuestionListFragment {

    /**
     * Bundle key under which onSaveInstanceState stores mPreviousAnswers and onCreateView reads it
     * back.
     */
    private final String BUNDLE_PREVIOUS_ANSWERS = NrsQuestionListFragment.class.getName() + ".previous_answers";

    /**
     * Ids of this fragment's two loaders in its own LoaderManager, so they must stay distinct.
     */
    private final int ANSWERS_LOADER_ID = 25;
    /**
     * The intake loader is built in this class's onCreateLoader, but only when
     * super.onCreateLoader returns null for this id.
     */
    private final int ANSWERS_INTAKE_LOADER_ID = 26;

    /**
     * Baseline answers keyed by question number, holding the answer number, as first read from the
     * database. null means no baseline has been taken yet. changedAnswers compares against it to
     * decide whether the stored follow-up rows must be deleted.
     */
    private TreeMap<Integer, Integer> mPreviousAnswers;

    /**
     * Set to true by the intake loader when it finds a TEST_INTAKE row or when
     * TestIntake.hasAllAnswers accepts the intake-help answers. onTestDone uses it to go to
     * disease severity instead of intake.
     */
    private boolean mIntakeDone;

    /**
     * Explicit empty public constructor.
    */
    public NrsQuestionListFragment() {
    }

    /**
     * Static factory for a new fragment.
     */
    @SuppressWarnings("unused")
    public static NrsQuestionListFragment newInstance() {
        return new NrsQuestionListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are reset for each new instance. mPreviousAnswers may then be restored from
        // the bundle in onCreateView. mIntakeDone is not saved and is recomputed by the intake
        // loader started in onActivityCreated.
        mIntakeDone = false;
        mPreviousAnswers = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_PREVIOUS_ANSWERS)) {
            // The bundle value is copied into a new TreeMap, so the field is a TreeMap whatever
            // Map type the bundle hands back.
            mPreviousAnswers = new TreeMap<>((Map<Integer, Integer>) savedInstanceState.getSerializable(BUNDLE_PREVIOUS_ANSWERS));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // restartLoader drops any earlier intake cursor, so mIntakeDone is computed again from the
        // rows as they are now.
        getLoaderManager().restartLoader(ANSWERS_INTAKE_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registra el inicio de la pantalla con Google Tag Manager.
     */
    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NRS_TEST_PATH);
    }

    /**
     * Guarda el estado de esta vista en caso de que se destruya. Podremos luego recrear el estado desde {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     *
     * @param savedInstanceState Bundle con el estado de la vista anterior.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key is written only when a baseline exists. A missing key fails the containsKey
        // check in onCreateView, which leaves the field null.
        if (mPreviousAnswers != null)
            savedInstanceState.putSerializable(BUNDLE_PREVIOUS_ANSWERS, mPreviousAnswers);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void initAdapter(View.OnClickListener infoClickListener, View.OnClickListener endClickListener) {
        // The adapter is built only for a complete patient record. Its score argument is the IMC
        // from the current weight and height; otherwise no adapter is set here.
        if (Patient.getInstance().isDone()) {
            final double score = TestImc.getScore(Patient.getInstance().weightNow, Patient.getInstance().height);
            mAdapter = new TestNrsAdapter(getActivity().getApplicationContext(), getString(R.string.tool_nrs_extended), "ID: " + Patient.getInstance().patientId, score, infoClickListener, endClickListener);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void setAnswers(Cursor cursor) {
        // An empty or null cursor leaves both the adapter and the baseline untouched.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // The baseline is filled only on the first load, while mPreviousAnswers is still
                // null, so later reloads after saving do not move it.
                boolean initPreviousAnswers = false;
                if (mPreviousAnswers == null) {
                    initPreviousAnswers = true;
                    mPreviousAnswers = new TreeMap<>();
                }
                TreeMap<Integer, Integer> answers = new TreeMap<>();
                // Only the first row seen for each question number is kept. For example, rows
                // (0,1), (0,2), (3,0) give {0=1, 3=0}.
                do {
                    Integer questionNumber = cursor.getInt(cursor.getColumnIndex("question_number"));
                    Integer answerNumber = cursor.getInt(cursor.getColumnIndex("number"));
                    if (!answers.containsKey(questionNumber)) {
                        answers.put(questionNumber, answerNumber);
                    }
                    if (initPreviousAnswers && !mPreviousAnswers.containsKey(questionNumber)) {
                        mPreviousAnswers.put(questionNumber, answerNumber);
                    }
                } while (cursor.moveToNext());

                // The adapter receives a fresh map on every non-empty load.
                mAdapter.setAnswers(answers);
            }
        }
    }

    @Override
    protected void onTestDone() {
        // The answers are saved before navigating, so the next screen reads rows that match the
        // adapter.
        saveAnswers();

        // saveAnswers only starts service calls, so this map still holds the answers it just
        // wrote.
        TreeMap<Integer, Integer> answers = mAdapter.getAnswers();

        final double imc = TestImc.getScore(Patient.getInstance().weightNow, Patient.getInstance().height);
        boolean showEndWithoutScore = TestNrs.showEndWithoutScore(getActivity(), imc, answers);
        // Screen choice: the result if showEndWithoutScore. If the last question was answered 0, it
        // is weight loss when question 0 is 1, else disease severity when intake is done, else
        // intake. Otherwise it is disease severity when IMC is not over the limit or intake is
        // done, else intake.
        int fragmentToShow = Defines.FRAGMENT_TYPE_TOOL_NRS_INTAKE;
        // Worked example: if showEndWithoutScore is false, the last question is 0 and question 0
        // is 1, the next screen is weight loss. If instead the last answer is 1, the IMC is over
        // the limit and intake is not done, the intake default stays.
        if (showEndWithoutScore) {
            fragmentToShow = Defines.FRAGMENT_TYPE_TOOL_NRS_RESULT;
        } else if (answers.get(TestNrs.getLastQuestionIndex(getActivity())) == 0) {
            if (answers.get(0) == 1) {
                fragmentToShow = Defines.FRAGMENT_TYPE_TOOL_NRS_WEIGHT_LOSS;
            } else if (mIntakeDone) {
                fragmentToShow = Defines.FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY;
            }
        } else if (!TestNrs.imcOverLimit(imc) || mIntakeDone) {
            fragmentToShow = Defines.FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY;
        }
        if (getActivity() instanceof MainActivity && fragmentToShow != -1) {
            ((MainActivity) getActivity()).showFragment(false, fragmentToShow);
        }
    }

    @Override
    protected void onSaveInstanceStateAnswers(Bundle savedInstanceState, String bundleAnswers) {
        // Nothing is written when there is no adapter or no answer yet, so the answers are loaded
        // again.
        if (mAdapter != null && mAdapter.getAnswers() != null) {
            TreeMap<Integer, Integer> answers = mAdapter.getAnswers();
            savedInstanceState.putSerializable(bundleAnswers, answers);
        }
    }

    @Override
    protected void onRestoreInstanceStateAnswers(Bundle savedInstanceState, String bundleAnswers) {
        if (mAdapter != null) {
            // Reads the map that onSaveInstanceStateAnswers stored under bundleAnswers and copies
            // it into a TreeMap for the adapter.
            TreeMap<Integer, Integer> answers = new TreeMap<>((Map<Integer, Integer>) savedInstanceState.getSerializable(bundleAnswers));
            mAdapter.setAnswers(answers);
        }
    }

    @Override
    protected void saveAnswers() {
        TreeMap<Integer, Integer> answers = mAdapter.getAnswers();
        // When the answers differ from the baseline, all NRS, weight-loss and disease-severity
        // rows are deleted, so follow-up answers given for the old NRS answers do not stay stored.
        if (changedAnswers(answers)) {
            AnswersIService.startDeleteAnswers(getActivity(), "test = ? OR test = ? OR test = ? ", new String[]{Defines.TEST_NRS, Defines.TEST_NRS_WEIGHT_LOSS, Defines.TEST_NRS_DISEASE_SEVERITY});
        }

        // Every current answer is written again whether or not anything changed. The delete and
        // the save are two separate service starts.
        if (answers != null) {
            List<ContentValues> valueList = new ArrayList<>();
            // One row per question with an empty question_type. For example, {0=1, 3=0} becomes
            // two TEST_NRS rows, (0,1) and (3,0).
            for (int questionNumber : answers.keySet()) {
                ContentValues values = new ContentValues();
                values.put("test", Defines.TEST_NRS);
                values.put("question_number", questionNumber);
                values.put("question_type", "");
                values.put("number", answers.get(questionNumber));
                valueList.add(values);
            }

            AnswersIService.startSaveAnswers(getActivity().getApplicationContext(), valueList);
        }
    }

    /**
     * Valida si hay cambios en las respuestas.
     *
     * @param answers Respuestas actuales.
     * @return true si hay cambios, false en caso contrario.
     */
    private boolean changedAnswers(TreeMap<Integer, Integer> answers) {
        // Two nulls count as unchanged, and exactly one null counts as changed.
        if (answers == null && mPreviousAnswers == null) return false;
        if (answers == null && mPreviousAnswers != null) return true;
        if (answers != null && mPreviousAnswers == null) return true;

        if (answers.size() != mPreviousAnswers.size()) return true;

        // With equal sizes, every baseline key must be present with an equal Integer value. For
        // example, baseline {0=1, 3=0} against {0=1, 3=1} returns true at key 3.
        for (Integer questionNumber : mPreviousAnswers.keySet()) {
            if (!answers.containsKey(questionNumber) || !mPreviousAnswers.get(questionNumber).equals(answers.get(questionNumber))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The base class gets the first chance at each id, and any loader it builds is returned as
        // it is.
        Loader<Cursor> loader = super.onCreateLoader(id, args);
        if (loader != null) return loader;

        switch (id) {
            case ANSWERS_INTAKE_LOADER_ID:
                // Reads the intake and intake-help rows, ordered by question number and then
                // question type.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ? OR test = ?", new String[]{Defines.TEST_INTAKE, Defines.TEST_INTAKE_HELP}, "question_number ASC, question_type ASC");
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The base class handles its own loader's result before the intake case is checked here.
        super.onLoadFinished(loader, data);

        int loaderId = loader.getId();
        switch (loaderId) {
            case ANSWERS_INTAKE_LOADER_ID:
                final TreeMap<Integer, Answer> intakeAnswers = new TreeMap<>();
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    do {
                        String test = data.getString(data.getColumnIndex("test"));
                        switch (test) {
                            case Defines.TEST_INTAKE:
                                // A single TEST_INTAKE row is enough to mark the intake as done.
                                mIntakeDone = true;
                                break;
                            case Defines.TEST_INTAKE_HELP:
                                Integer questionNumber = data.getInt(data.getColumnIndex("question_number"));
                                Integer answer = data.getInt(data.getColumnIndex("number"));
                                String extra1 = (data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")));
                                String extra2 = (data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")));
                                String questiontype = (data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")));
                                Answer intakeAnswer = new Answer(answer, extra1, extra2, questiontype, data.getInt(data.getColumnIndex("question_number")));
                                // Intake-help answers are keyed by question number, so a later row
                                // with the same number replaces the earlier one.
                                intakeAnswers.put(questionNumber, intakeAnswer);
                                break;
                            default:
                                break;
                        }
                    } while (data.moveToNext());
                }
                // The help answers are checked only when no TEST_INTAKE row set the flag. The flag
                // is not cleared before reading, so once true it stays true until onCreate runs
                // again.
                if (!mIntakeDone) mIntakeDone = TestIntake.hasAllAnswers(getActivity(), intakeAnswers);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
    }

    @Override
    protected int getLoaderId() {
        return ANSWERS_LOADER_ID;
    }

    @Override
    protected String getTestType() {
        // Test key handed to the base class. It matches the test value that saveAnswers writes.
        return Defines.TEST_NRS;
    }

    @Override
    protected boolean isFullHeightQuestion() {
        return false;
    }

}
