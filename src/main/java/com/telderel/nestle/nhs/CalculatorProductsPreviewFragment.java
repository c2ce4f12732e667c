/*
 * Shows two computed results from stored answers, the GET caloric needs and the protein needs,
 * plus a radio choice to continue to the products list or to the pathologies screen. A single
 * loader reads the answers of both tests. onLoadFinished splits them into two maps keyed by
 * question number. GET is computed once TestGet.hasAllAnswers accepts its map. Protein needs are
 * the lowest-numbered protein answer's extra1 factor times the patient's current weight. The
 * return button from the headered layout checks that a radio option is selected and then passes
 * the calculator type on.
 */
package com.telderel.nestle.nhs;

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
import android.widget.RadioButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.ListCorrectionFactorsDialog;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestGet;
import com.telderel.nestle.nhs.models.TestProteinNeeds;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.TreeMap;

public class CalculatorProductsPreviewFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final int ANSWERS_LOADER_ID = 200;

    private TextView mTvResultGet;
    private TextView mTvResultProteinNeeds;

    private RadioButton mRbProducts;
    private RadioButton mRbClinic;

    /**
     * Stays -1 when the argument is absent, and is forwarded unchanged to the next screen.
     */
    private int mCalcType;

    public CalculatorProductsPreviewFragment() {
        // Required empty public constructor
    }

    public static CalculatorProductsPreviewFragment newInstance(Bundle args) {
        CalculatorProductsPreviewFragment fragment = new CalculatorProductsPreviewFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRunBaseBehaviour(true);
        mCalcType = -1;
        if (getArguments() != null) {
            mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mTvResultGet = (TextView) view.findViewById(R.id.tvCaloricNeeds);
        mTvResultProteinNeeds = (TextView) view.findViewById(R.id.tvProteinNeeds);

        mRbProducts = (RadioButton) view.findViewById(R.id.rbProducts);
        mRbClinic = (RadioButton) view.findViewById(R.id.rbClinicSituation);

        // mBtnReturn belongs to the superclass; when it is null the screen has no way to continue.
        if (mBtnReturn != null) {
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When neither option is checked, a dialog with only an OK button is shown and
                    // navigation does not happen.
                    if (!mRbProducts.isChecked() && !mRbClinic.isChecked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(R.string.atention);
                        builder.setMessage(R.string.error_answers_empty);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    } else {
                        Bundle args = new Bundle();
                        args.putInt(MainActivity.BUNDLE_CALCULATOR_TYPE, mCalcType);
                        // A checked products option opens the products list; otherwise, since the
                        // clinic option must be checked here, the pathologies screen opens. Both
                        // receive the calculator type.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showFragment(false, mRbProducts.isChecked() ? Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCTS : Defines.FRAGMENT_TYPE_CALCULATOR_PATHOLOGIES, args);
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // restartLoader reruns the answers query on each activity creation, so the results reflect
        // answers saved since the last visit.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_PRODUCTS_PREVIEW_PATH);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Rows are sorted by question_number and then question_type. Within one test, a
                // later row with the same question number replaces the earlier one in its map.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ? OR test = ?",
                        new String[]{Defines.TEST_GET, Defines.TEST_PROTEIN_NEEDS}, "question_number ASC, question_type ASC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // TreeMap keeps question numbers in ascending order, so firstEntry below is the
                // lowest-numbered protein answer.
                TreeMap<Integer, Integer> mapGet = new TreeMap<>();
                TreeMap<Integer, Answer> mapProteinNeeds = new TreeMap<>();

                if (cursor != null && cursor.getCount() > 0) {
                    int tempQuestionNumber;
                    int tempAnswerNumber;
                    String tempTestName;

                    if (cursor.moveToFirst()) {
                        do {
                            tempTestName = cursor.getString(cursor.getColumnIndex("test"));
                            tempQuestionNumber = cursor.getInt(cursor.getColumnIndex("question_number"));
                            tempAnswerNumber = cursor.getInt(cursor.getColumnIndex("number"));

                            switch (tempTestName) {
                                case Defines.TEST_GET:
                                    // For GET only the answer number is kept, and it later serves
                                    // as a factor index.
                                    mapGet.put(tempQuestionNumber, tempAnswerNumber);
                                    break;
                                case Defines.TEST_PROTEIN_NEEDS:

                                    Integer questionNumber = cursor.getInt(cursor.getColumnIndex("question_number"));


                                    // Null string columns become null fields rather than empty
                                    // strings.
                                    Answer answer = new Answer(
                                            cursor.getInt(cursor.getColumnIndex("number")),
                                            cursor.isNull(cursor.getColumnIndex("extra1")) ? null : cursor.getString(cursor.getColumnIndex("extra1")),
                                            cursor.isNull(cursor.getColumnIndex("extra2")) ? null : cursor.getString(cursor.getColumnIndex("extra2")),
                                            cursor.isNull(cursor.getColumnIndex("question_type")) ? null : cursor.getString(cursor.getColumnIndex("question_type")),
                                            cursor.getInt(cursor.getColumnIndex("question_number"))
                                    );

                                    mapProteinNeeds.put(questionNumber,
                                            answer);
                                    break;
                            }

                        } while (cursor.moveToNext());
                    }

                    if (TestGet.hasAllAnswers(mapGet)) {
                        // The answers to questions 1 and 2 are passed as the two factor indices.
                        setGetResult(mapGet.get(1), mapGet.get(2));
                    }

                    if (mapProteinNeeds.size() > 0) {
                        // The text is parsed with the device locale. For example, "1,2" reads as
                        // 1.2 in a locale that uses a decimal comma.
                        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                        double value = -1;
                        try {
                            value = nf.parse(mapProteinNeeds.firstEntry().getValue().extra1).doubleValue();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The value stays -1 when parsing fails, so no protein result is shown
                        // then. A parsed 0 still passes this check.
                        if (value > -1) {
                            setProteinNeedsResult(value);
                        }
                    }
                }
                break;
            default:
                cursor.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                break;
        }
    }

    /**
     * Returns early when the fragment is detached or either index is negative. Otherwise it looks
     * up the two factor pairs and uses each pair's first element as a Double factor.
     * TestGet.getScore combines those factors with the patient's current weight, height, age and
     * gender, and the formatted score is shown.
     */
    private void setGetResult(int fAIndex, int fEIndex) {

        if (getContext() == null) return;
        if (fAIndex < 0 || fEIndex < 0) return;

        Pair fAFactor = ListCorrectionFactorsDialog.getFAFactorByIndex(getActivity(), fAIndex);
        Pair fEFactor = ListCorrectionFactorsDialog.getFEFactorByIndex(getActivity(), fEIndex);

        double result = TestGet.getScore(Patient.getInstance().weightNow, Patient.getInstance().height
                , Patient.getInstance().age, Patient.getInstance().gender, (Double) fAFactor.first, (Double) fEFactor.first);

        mTvResultGet.setText(TestGet.getScoreToString(result));
    }

    private void setProteinNeedsResult(double factor) {
        // Shown only when Patient reports isDone. For example, 70 kg × 1.2 gives 84 before
        // formatting.
        if (Patient.getInstance().isDone()) {
            mTvResultProteinNeeds.setText(TestProteinNeeds.format(Patient.getInstance().weightNow * factor));
        }
    }

    @Override
    protected String getTestType() {
        return null;
    }

    /**
     * Layout ids that this fragment hands to HeaderedFragment.
     */
    @Override
    protected int getHeaderLayout() {
        return R.layout.item_calculator_header;
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_calculator_products_preview;
    }
}
