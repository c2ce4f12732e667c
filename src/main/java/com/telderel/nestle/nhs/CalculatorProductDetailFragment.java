/*
 * Shows how much of a patient's caloric and protein needs one product covers, and lets the user
 * save the result as a recommendation. The answers loader reads stored GET, protein-needs, intake
 * and intake-help answers. From them it computes the GET result, the protein requirement and an
 * intake share, builds the intake HTML, and only then starts the product loader. The product load
 * builds a Product with deduplicated packagings and flavours, splits needs into intake and
 * supplement parts, and fills the format, flavour and pack-count views. The pack EditText's
 * watcher then recomputes the covered needs, and the return button saves the displayed texts
 * through SaveRecommendationTask.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.ListCorrectionFactorsDialog;
import com.telderel.nestle.nhs.dialogs.ListPackagesDialog;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.Product;
import com.telderel.nestle.nhs.models.ProductFlavour;
import com.telderel.nestle.nhs.models.ProductPackaging;
import com.telderel.nestle.nhs.models.TestGet;
import com.telderel.nestle.nhs.models.TestIntake;
import com.telderel.nestle.nhs.models.TestProteinNeeds;
import com.telderel.nestle.nhs.tasks.SaveRecommendationTask;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Results are filled in a fixed order: the answer-derived fields must be set before the product
 * loader finishes, because setNeedsByType reads them and updateProductFlavours reads mGetNeeds,
 * which setNeedsByType sets.
 */
public class CalculatorProductDetailFragment extends HeaderedFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * PRODUCT_ID picks the product detail URI, and a missing value becomes -1. PRODUCT_NAME is
     * used only to extend the screen path sent in onStart.
     */
    public static final String PRODUCT_ID = CalculatorProductDetailFragment.class.getName() + ".PRODUCT_ID";
    public static final String PRODUCT_NAME = CalculatorProductDetailFragment.class.getName() + ".PRODUCT_NAME";

    /**
     * Saved-state key for the chosen packaging index, so recreating the fragment keeps the user's
     * packaging instead of falling back to the main one.
     */
    private static final String FORMAT = CalculatorProductDetailFragment.class.getName() + ".FORMAT";

    private Product mProduct;
    private long mProductId;
    private String mProductName;
    /**
     * Index into mProduct.packagings. -1 means nothing is chosen yet, and the product load then
     * selects the packaging of the first row whose main column is 1.
     */
    private int mProductPackagingSelected;
    /**
     * Calories left for supplements, equal to the GET result times (1 - intake share).
     * updateProductFlavours divides it into packs.
     */
    private double mGetNeeds;

    private TextView mTvProteinNeedsSupplements;
    private ImageView mIvPhoto;
    private TextView mTvFlavours;
    private TextView mTvFormat;
    private EditText mEtPacks;

    /**
     * Loader id that tells product callbacks apart from answer callbacks (ANSWERS_LOADER_ID).
     */
    private final int PRODUCT_LOADER_ID = 204;
    private TextView mTvCaloricCovered;
    private TextView mTvProteinCovered;
    private TextView mTvCaloricNeedsSupplements;
    private TextView mTvCaloricNeedsIngestion;
    private TextView mTvProteinNeedsIngestion;

    /**
     * Energy result of the GET test; it stays at 0 unless both correction-factor answers are
     * present and non-negative.
     */
    private double mGetResult;
    /**
     * Protein requirement: patient weight times the parsed protein-needs factor.
     */
    private double mReqProtResult;
    /**
     * Share of needs treated as covered by intake. It multiplies the ingestion columns, and (1 -
     * share) multiplies the supplement columns.
     */
    private double mIntakeResult;
    private String mIntakeResultHtml;
    private TextView mTvName;
    /**
     * Running save task, kept so a new click can cancel the previous one and onPause can stop it.
     */
    private SaveRecommendationTask mSaveRecommendationTask;

    private final String DIALOG_PACKAGINGS = CalculatorProductDetailFragment.class.getName() + ".DIALOG_PACKAGINGS";

    /**
     * With null arguments the fragment gets none, so onCreate keeps mProductId at -1 and
     * mProductName at null.
     */
    public static CalculatorProductDetailFragment newInstance(@Nullable Bundle arguments) {
        CalculatorProductDetailFragment fragment = new CalculatorProductDetailFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    protected String getTestType() {
        return null;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.item_calculator_header;
    }

    @Override
    protected int getResultLayout() {
        return R.layout.item_calculator_product_result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRunBaseBehaviour(true);

        mIntakeResultHtml = "";

        mProductId = -1;
        if (getArguments() != null) {
            // A missing PRODUCT_ID stays -1 and is passed unchanged to buildDetailUri.
            mProductId = getArguments().getLong(PRODUCT_ID, -1);
            mProductName = getArguments().getString(PRODUCT_NAME, null);
        }

        mProductPackagingSelected = -1;
        if (savedInstanceState != null) {
            // Present only if onSaveInstanceState stored a selection, since -1 is never written.
            mProductPackagingSelected = savedInstanceState.getInt(FORMAT, -1);
        }

        mIntakeResult = 0; // initialize to zero to calculate well first time
    }

    private final int ANSWERS_LOADER_ID = 203;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mTvCaloricNeedsIngestion = (TextView) v.findViewById(R.id.tvCaloricNeedsIngestion);
        mTvProteinNeedsIngestion = (TextView) v.findViewById(R.id.tvProteinNeedsIngestion);
        mTvCaloricNeedsSupplements = (TextView) v.findViewById(R.id.tvCaloricNeedsSupplements);
        mTvProteinNeedsSupplements = (TextView) v.findViewById(R.id.tvProteinNeedsSupplements);
        mIvPhoto = (ImageView) v.findViewById(R.id.ivProductPhoto);
        mTvFlavours = (TextView) v.findViewById(R.id.tvFlavours);
        mTvFormat = (TextView) v.findViewById(R.id.tvFormat);
        mEtPacks = (EditText) v.findViewById(R.id.etPacks);
        mTvCaloricCovered = (TextView) v.findViewById(R.id.tvCaloricCovered);
        mTvProteinCovered = (TextView) v.findViewById(R.id.tvProteinCovered);
        mTvName = (TextView) v.findViewById(R.id.tvName);

        // Every change to the pack count recomputes covered needs, including the programmatic
        // setText in updateProductFlavours. Empty or non-numeric text counts as 0 packs, so
        // clearing the field shows zero covered needs.
        mEtPacks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                int value = 0;
                try {
                    value = Integer.parseInt(s.toString());
                } catch (Exception ignore) { }
                updateProductCoveredNeeds(value);
            }
        });

        if (mBtnReturn != null) {
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is saved until the product has loaded.
                    if (mProduct == null)
                        return;

                    // A save that is still running is cancelled, so only the latest click's values
                    // are written.
                    if (mSaveRecommendationTask != null) {
                        mSaveRecommendationTask.cancel(true);
                        mSaveRecommendationTask = null;
                    }

                    // On success, and only when hosted by MainActivity, this opens the email
                    // fragment with the recommendation origin. A failed save leaves the user on
                    // this screen.
                    mSaveRecommendationTask = new SaveRecommendationTask(getActivity(), new SaveRecommendationTask.OnExecuteRequestDataTask() {
                        @Override
                        public void finishTask(boolean result) {
                            if (result && (getActivity() instanceof MainActivity)) {
                                Bundle args = new Bundle();
                                args.putString(EmailFragment.EMAIL_ORIGIN, EmailFragment.EMAIL_ORIGIN_RECOMMENDATION);
                                ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_EMAIL, args);
                            }
                        }
                    });

                    // The row always uses the fixed RECOMMENDATION_ID. Every value except type,
                    // name and intake is copied from the views' displayed text, so formatted
                    // strings are stored rather than raw numbers.
                    ContentValues values = new ContentValues();
                    values.put("_id", NhsContract.RECOMMENDATION_ID);
                    values.put("type", mProduct.type);
                    // HTML is for oral products only
                    if (mProduct.type.equals(Defines.CALCULATOR_TYPE_ORAL_DB)) {
                        values.put("intake", mIntakeResultHtml);
                    } else {
                        values.putNull("intake");
                    }
                    values.put("needs_caloric", mTvCaloricNeedsSupplements.getText().toString());
                    values.put("needs_protein", mTvProteinNeedsSupplements.getText().toString());

                    values.put("product_name", mProduct.name);
                    values.put("product_format", mTvFormat.getText().toString());
                    values.put("product_flavors", mTvFlavours.getText().toString());
                    // The raw field text is stored, which may be empty or non-numeric even though
                    // the covered values were computed with 0 packs.
                    values.put("product_number", mEtPacks.getText().toString());
                    values.put("covered_caloric", mTvCaloricCovered.getText().toString());
                    values.put("covered_protein", mTvProteinCovered.getText().toString());

                    mSaveRecommendationTask.execute(values);
                }
            });
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Answers are loaded first; the product loader is started only from their onLoadFinished,
        // once the needs have been computed.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // For example, a product name "Foo" gives the screen path plus "/foo".
        String path = Defines.GA_SCREEN_CALCULATOR_PRODUCT_PATH;
        if (!TextUtils.isEmpty(mProductName)) {
            path += "/" + mProductName.toLowerCase();
        }
        GtmUtils.pushOpenScreenEvent(getContext(), path);
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(false) does not interrupt a save already in progress; the fragment simply drops
        // its reference.
        if (mSaveRecommendationTask != null) {
            mSaveRecommendationTask.cancel(false);
            mSaveRecommendationTask = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // All four tests' answers come back in one cursor, ordered by question number then
                // question type. In the TreeMaps below, a later row for the same question number
                // replaces an earlier one.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null,
                        "test = ? OR test = ? OR test = ? OR test = ?",
                        new String[]{
                                Defines.TEST_GET,
                                Defines.TEST_PROTEIN_NEEDS,
                                Defines.TEST_INTAKE,
                                Defines.TEST_INTAKE_HELP
                        }, "question_number ASC, question_type ASC");
            case PRODUCT_LOADER_ID:
                // Each row carries product columns plus one packaging and one flavour. Rows are
                // merged into a single Product below.
                return new CursorLoader(getActivity(), NhsContract.ProductEntry.buildDetailUri(mProductId),
                        null, null, null, null);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                TreeMap<Integer, Integer> getAnswers = new TreeMap<>();
                TreeMap<Integer, Answer> pnAnswers = new TreeMap<>();
                // -1 means no direct intake answer was found; the intake-help answers are then
                // used instead.
                int intake = -1;
                TreeMap<Integer, Answer> intakeAnswers = new TreeMap<>();

                // With an empty cursor nothing is computed and the product loader is never
                // started, so no product is shown.
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    String testType;
                    int questionNumber, answerNumber;
                    do {
                        testType   = data.getString(data.getColumnIndex("test"));
                        questionNumber = data.getInt(data.getColumnIndex("question_number"));
                        answerNumber   = data.getInt(data.getColumnIndex("number"));

                        switch (testType) {
                            case Defines.TEST_GET:
                                getAnswers.put(questionNumber, answerNumber);
                                break;
                            case Defines.TEST_PROTEIN_NEEDS:
                                pnAnswers.put(
                                        data.getInt(data.getColumnIndex("question_number")),
                                        new Answer(
                                                data.getInt(data.getColumnIndex("number")),
                                                data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")),
                                                data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")),
                                                data.isNull(data.getColumnIndex("question_type"))  ? null : data.getString(data.getColumnIndex("question_type")),
                                                data.getInt(data.getColumnIndex("question_number"))
                                        )
                                );
                                break;
                            case Defines.TEST_INTAKE:
                                intake = answerNumber;
                                break;
                            case Defines.TEST_INTAKE_HELP:
                                intakeAnswers.put(
                                        data.getInt(data.getColumnIndex("question_number")),
                                        new Answer(
                                                data.getInt(data.getColumnIndex("number")),
                                                data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")),
                                                data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")),
                                                data.isNull(data.getColumnIndex("question_type"))  ? null : data.getString(data.getColumnIndex("question_type")),
                                                data.getInt(data.getColumnIndex("question_number"))
                                        )
                                );
                                break;
                        }
                    } while (data.moveToNext());

                    // GET answers 1 and 2 are the indexes of the two correction factors.
                    if (TestGet.hasAllAnswers(getAnswers)) {
                        setGetResult(getAnswers.get(1), getAnswers.get(2));
                    }

                    // Only the answer with the lowest question number is used. Its extra1 is
                    // parsed in the default locale, so "1,2" reads as 1.2 where the comma is the
                    // decimal mark. A parse failure leaves -1 and skips the protein result.
                    if (pnAnswers.size() > 0) {
                        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

                        double result = -1;
                        try {
                            result = format.parse(pnAnswers.firstEntry().getValue().extra1).doubleValue();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (result > -1) {
                            setProteinNeedsResult(result);
                        }
                    }

                    // A direct intake answer takes precedence. Help answers count only when there
                    // is no direct answer and all of them are answered, and their score is divided
                    // by 100 (a score of 60 gives 0.6). Direct answers 0, 1 and 2 map to 1, 0.75
                    // and 0.5; any other value leaves mIntakeResult unchanged.
                    if (intake == -1 && TestIntake.hasAllAnswers(getActivity(), intakeAnswers)) {
                        mIntakeResult = TestIntake.getScoreConsumption(intakeAnswers) / 100f;
                    } else if (intake > -1) {
                        switch (intake) {
                            case 0:
                                mIntakeResult = 1;
                                break;
                            case 1:
                                mIntakeResult = 0.75;
                                break;
                            case 2:
                                mIntakeResult = 0.5;
                                break;
                        }
                    }

                    // The HTML is built whichever intake path applied, and is later saved only for
                    // oral products.
                    mIntakeResultHtml = TestIntake.getIntakeHtml(getContext(), intake, intakeAnswers);

                    // If the fragment is detached, no product load is started.
                    if (getActivity() != null) {
                        getLoaderManager().restartLoader(PRODUCT_LOADER_ID, null, this);
                    }
                }
                break;
            case PRODUCT_LOADER_ID:
                // Reset so a reload rebuilds the product from scratch rather than appending to old
                // packagings.
                mProduct = null;
                if (data != null && data.getCount() > 0) {
                    if (data.moveToFirst()) {
                        int main;
                        do {
                            main = data.getInt(data.getColumnIndex("main"));
                            // Only the first row whose main column is 1 supplies the product
                            // fields; later rows add only packagings and flavours.
                            if (main == 1 && mProduct == null) {
                                mProduct = new Product(
                                        data.getLong(data.getColumnIndex("_id")),
                                        data.getString(data.getColumnIndex("name")),
                                        data.getString(data.getColumnIndex("type")),
                                        data.getString(data.getColumnIndex("pdf")),
                                        data.getString(data.getColumnIndex("photo")),
                                        data.getDouble(data.getColumnIndex("density")),
                                        data.getDouble(data.getColumnIndex("proteins_in_100"))
                                );
                            }

                            ProductPackaging packaging = new ProductPackaging(
                                    data.getString(data.getColumnIndex("packaging")),
                                    data.getInt(data.getColumnIndex("pack_content")),
                                    data.getString(data.getColumnIndex("pack_unit"))
                            );
                            // Packagings are deduplicated through contains, which uses
                            // ProductPackaging equality. For a duplicate, indexOf returns the
                            // existing entry, so its flavours are merged there.
                            if (!mProduct.packagings.contains(packaging)) {
                                mProduct.packagings.add(packaging);
                            }
                            int index = mProduct.packagings.indexOf(packaging);

                            // The default selection is the first main row's packaging, unless a
                            // saved selection was restored.
                            if (main == 1 && mProductPackagingSelected == -1) {
                                mProductPackagingSelected = index;
                            }

                            ProductFlavour flavour = new ProductFlavour(
                                    data.getString(data.getColumnIndex("code")),
                                    data.getString(data.getColumnIndex("flavour"))
                            );
                            // Each row's flavour goes to that row's packaging, skipping equal
                            // flavours already listed.
                            if (!mProduct.packagings.get(index).flavours.contains(flavour)) {
                                mProduct.packagings.get(index).flavours.add(flavour);
                            }
                        } while (data.moveToNext());
                    }
                }

                if (mProduct != null) {
                    // This must run before updateProductFlavours, which divides mGetNeeds into
                    // packs.
                    setNeedsByType(mProduct.type);

                    if (!TextUtils.isEmpty(mProduct.photo)) {
                        try {
                            // Photos are read from the "productos" assets folder. If opening
                            // fails, the view is not made visible here.
                            InputStream is = getContext().getAssets().open("productos/" + mProduct.photo);
                            mIvPhoto.setImageDrawable(Drawable.createFromStream(is, null));
                            is.close();
                            mIvPhoto.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The packaging picker is offered only when there is more than one packaging.
                    // A choice re-runs updateProductFlavours, which also resets the pack count.
                    if (mProduct.packagings.size() > 1) {
                        mTvFormat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ListPackagesDialog dialog = ListPackagesDialog.newInstance(mProduct.packagings);
                                dialog.setOnSelectItemListener(new ListPackagesDialog.OnSelectItemListener() {
                                    @Override
                                    public void onSelectItem(int index) {
                                        mProductPackagingSelected = index;
                                        updateProductFlavours();
                                    }
                                });
                                dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PACKAGINGS);
                            }
                        });
                    } else {
                        // With a single packaging, the format text's compound drawables are
                        // cleared.
                        mTvFormat.setCompoundDrawables(null, null, null, null);
                    }

                    // This plain name is replaced by updateProductFlavours with the name plus the
                    // lowercased format.
                    mTvName.setText(mProduct.name);
                    updateProductFlavours();
                }
                break;
            default:
                data.close();
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // -1 is not stored, so a restore then falls back to the main packaging.
        if (mProductPackagingSelected != -1) {
            outState.putInt(FORMAT, mProductPackagingSelected);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Negative factor indexes leave mGetResult at its previous value (0 at first). Each factor
     * pair's first item is cast to Double and passed with the patient's weight, height, age and
     * gender to TestGet.getScore.
     */
    private void setGetResult(int FACode, int FECode) {
        if (getContext() == null) {
            return;
        }

        if (FACode > -1 && FECode > -1) {
            Pair faFactor = ListCorrectionFactorsDialog.getFAFactorByIndex(getActivity(), FACode);
            Pair feFactor = ListCorrectionFactorsDialog.getFEFactorByIndex(getActivity(), FECode);
            mGetResult = TestGet.getScore(Patient.getInstance().weightNow,
                    Patient.getInstance().height,
                    Patient.getInstance().age,
                    Patient.getInstance().gender,
                    (Double) faFactor.first, (Double) feFactor.first);
        }
    }

    /**
     * If the Patient is not done, mReqProtResult keeps its previous value. Example: weight 70 with
     * factor 1.2 gives 84.
     */
    private void setProteinNeedsResult(double result) {
        if (Patient.getInstance().isDone()) {
            mReqProtResult = Patient.getInstance().weightNow * result;
        }
    }

    /**
     * Nothing happens until a packaging is selected. The format text joins packaging, content and
     * units, so "Bottle", 200 and "ml" give "Bottle 200ml".
     */
    private void updateProductFlavours() {
        if (mProductPackagingSelected == -1) {
            return;
        }

        mTvFormat.setText(mProduct.packagings.get(mProductPackagingSelected).packaging  + " "
                        + mProduct.packagings.get(mProductPackagingSelected).content
                        + mProduct.packagings.get(mProductPackagingSelected).units);

        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.calculator_available));
        for (ProductFlavour flavour : mProduct.packagings.get(mProductPackagingSelected).flavours) {
            sb.append("\n");
            sb.append("- ");
            sb.append(flavour.flavour);
            sb.append(" ");
            sb.append("(" + flavour.code + ")");
        }
        mTvFlavours.setText(sb.toString());

        // Calculate number of packings
        // GET needs / (density * content)
        double doublePacks = mGetNeeds / (mProduct.density * mProduct.packagings.get(mProductPackagingSelected).content);
        int packs = (int) Math.round(doublePacks);
        // Setting the text fires the pack watcher, which fills the covered-needs views.
        mEtPacks.setText(String.valueOf(packs));

        // Update name
        mTvName.setText(mProduct.name + " (" + mTvFormat.getText().toString().toLowerCase() + ")");
    }

    /**
     * Nothing is computed before the product loads. The selected packaging is used: 5 packs × 200
     * × 1.5 density = 1500 calories, and 5 × 200 × 6 proteins per 100 / 100 = 60 protein.
     */
    private void updateProductCoveredNeeds(int packs) {
        if (mProduct == null) {
            return;
        }

        double coveredCaloricNeeds = packs * mProduct.packagings.get(mProductPackagingSelected).content
                * mProduct.density;
        mTvCaloricCovered.setText(TestGet.getScoreToString(coveredCaloricNeeds));

        double coveredProteinNeeds = packs * mProduct.packagings.get(mProductPackagingSelected).content
                * mProduct.proteins_in_100 / 100;
        mTvProteinCovered.setText(TestProteinNeeds.format(coveredProteinNeeds));
    }

    /**
     * Only the oral type uses the intake share; any other type keeps intake at 0, so the
     * supplement columns carry the full needs. Example: GET 2000 with share 0.75 gives 1500 for
     * ingestion and 500 for supplements.
     */
    private void setNeedsByType(String type) {
        double intake = 0;
        if (type.equals(Defines.CALCULATOR_TYPE_ORAL_DB)) {
            intake = mIntakeResult;
        }

        // Caloric needs
        if (mTvCaloricNeedsIngestion != null) {
            // The ingestion views are skipped if the inflated layout lacks them, since
            // findViewById then returns null.
            mTvCaloricNeedsIngestion.setText(TestGet.getScoreToString(mGetResult * intake));
        }
        mGetNeeds = (mGetResult * (1 - intake));
        mTvCaloricNeedsSupplements.setText(TestGet.getScoreToString(mGetNeeds));

        // Protein needs
        if (mTvProteinNeedsIngestion != null) {
            mTvProteinNeedsIngestion.setText(TestProteinNeeds.format(mReqProtResult * intake));
        }
        // Same split as calories: protein requirement 84 with share 0.5 leaves 42 for supplements.
        mTvProteinNeedsSupplements.setText(TestProteinNeeds.format(mReqProtResult * (1 - intake)));

    }
}
