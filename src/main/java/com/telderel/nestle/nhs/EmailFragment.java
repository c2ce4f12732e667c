/*
 * Builds and sends an HTML email that summarizes the patient, the stored recommendation and each
 * completed test. Two cursor loaders run side by side. The answers loader groups every stored
 * answer by test and renders mTestsHtml, and the recommendation loader renders mRecommendationHtml
 * from one row. The send button stays disabled until both strings are non-null. Sending validates
 * the form, saves the address in secure preferences and launches an ACTION_SEND chooser; when that
 * returns, the form is swapped for a panel offering a resend.
 */
package com.telderel.nestle.nhs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.ListCorrectionFactorsDialog;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.interfaces.TestsCallbacks;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.Recommendation;
import com.telderel.nestle.nhs.models.TestEat;
import com.telderel.nestle.nhs.models.TestGet;
import com.telderel.nestle.nhs.models.TestImc;
import com.telderel.nestle.nhs.models.TestIntake;
import com.telderel.nestle.nhs.models.TestMna;
import com.telderel.nestle.nhs.models.TestNrs;
import com.telderel.nestle.nhs.models.TestNutriqol;
import com.telderel.nestle.nhs.models.TestProteinNeeds;
import com.telderel.nestle.nhs.utils.DeviceUtils;
import com.securepreferences.SecurePreferences;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The host activity must implement TestsCallbacks, which supplies the list of done tests shown
 * above the form.
 */
public class EmailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle arguments
     */
    public static final String EMAIL_ORIGIN                     = EmailFragment.class.getName() + ".EMAIL_ORIGIN",
                               EMAIL_ORIGIN_TESTS               = "EMAIL_ORIGIN_TESTS",
                               EMAIL_ORIGIN_RECOMMENDATION      = "EMAIL_ORIGIN_RECOMMENDATION";

    /**
     * These ids tell the two queries apart in onCreateLoader and onLoadFinished.
     */
    private final int ANSWERS_LOADER_ID                         = 300,
                      RECOMMENDATION_LOADER_ID                  = 301;

    /**
     * Set in onAttach and cleared in onDetach; showTestsDone reads it during onCreateView, which
     * runs after attach.
     */
    private TestsCallbacks mCallbacks;

    // Views
    private View              llFormMail, llSendingEmail;
    private TextView          tvTestsDone;
    private EditText          etEmail, etSubject;
    private Button            btnBack1, btnSendEmail, btnResendEmail;

    /**
     * Handler to run a post delayed runnable
     */
    private Handler mHandler = new Handler();

    /**
     * The origin of the email and the HTML contents of the recommendation and of the user's tests answers to set on email body
     */
    private String mType, mRecommendationHtml, mTestsHtml;

    /**
     * Request code on send email intent
     */
    private int REQUEST_SEND_EMAIL = 1;

    /**
     * With null arguments no bundle is set, and onCreate then treats the origin as the tests
     * origin.
     */
    public static EmailFragment newInstance(Bundle arguments) {
        EmailFragment fragment = new EmailFragment();
        if (arguments != null)
            fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the tests origin both when there is no bundle and when the bundle lacks
        // the EMAIL_ORIGIN key.
        mType = EMAIL_ORIGIN_TESTS;
        if (getArguments() != null)
            mType = getArguments().getString(EMAIL_ORIGIN, EMAIL_ORIGIN_TESTS);

        // Both parts start as null so the send button cannot be enabled until each loader has
        // delivered at least once; an empty string later means loaded but with nothing to show.
        mRecommendationHtml = mTestsHtml = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email, container, false);

        llFormMail = rootView.findViewById(R.id.llFormEmail);
        llSendingEmail = rootView.findViewById(R.id.llSendingEmail);
        tvTestsDone = (TextView)rootView.findViewById(R.id.tvTestsDone);
        etEmail = (EditText)rootView.findViewById(R.id.etEmail);
        // The preferences are opened with the device's unique id, and the field is prefilled with
        // the last address saved by prepareSendEmail, or left empty if none was saved.
        SharedPreferences mPrefs = new SecurePreferences(getActivity(), DeviceUtils.getUniqueId(getContext()), Defines.PREFS_FILE);
        etEmail.setText(mPrefs.getString(Defines.PREF_LAST_EMAIL, ""));
        // The subject is the localized subject text, a space, the current time in year/month/day
        // hour:minute form, and a trailing "h".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        etSubject = (EditText)rootView.findViewById(R.id.etSubject);
        etSubject.setText(getString(R.string.mail_subject) + " " + sdf.format(Calendar.getInstance().getTime()) + "h");

        btnBack1 = (Button)rootView.findViewById(R.id.btnBack1);
        btnBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btnSendEmail = (Button)rootView.findViewById(R.id.btnSendEmail);
        // Enabled only in onLoadFinished, once both the tests HTML and the recommendation HTML
        // exist.
        btnSendEmail.setEnabled(false);
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GtmUtils.pushTapEvent(getContext(), Defines.GA_BUTTON_SEND_EMAIL);
                // On failure only a toast is shown and no intent is built.
                if (validateSendEmail())
                    prepareSendEmail();
                else
                    Toast.makeText(getActivity(), getString(R.string.error_mail_form), Toast.LENGTH_SHORT).show();
            }
        });

        btnResendEmail = (Button)rootView.findViewById(R.id.btnResend);
        btnResendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend only brings the form back; the HTML already built by the loaders is
                // reused for the next send.
                llFormMail.setVisibility(View.VISIBLE);
                llSendingEmail.setVisibility(View.GONE);
            }
        });

        // Must run after the views are found, because it writes into tvTestsDone.
        showTestsDone();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // restartLoader re-queries on every view creation instead of reusing a previous cursor.
        getLoaderManager().restartLoader(ANSWERS_LOADER_ID, null, EmailFragment.this);
        // Both loaders report to this fragment, and their results may arrive in either order.
        getLoaderManager().restartLoader(RECOMMENDATION_LOADER_ID, null, EmailFragment.this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The open-screen event is pushed only while the form panel is visible; any origin other
        // than the tests origin is reported with the calculator path.
        if (llFormMail.getVisibility() == View.VISIBLE) {
            if (mType.equals(EMAIL_ORIGIN_TESTS))
                GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_EMAILFORM_PATH);
            else
                GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_EMAILFORM_PATH);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here keeps later calls through mCallbacks from hitting a host without the
        // interface.
        if (context instanceof TestsCallbacks) {
            mCallbacks = (TestsCallbacks)context;
        }
        else {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so the panel switches to the sending view whether the user
        // sent the email or backed out of the chooser.
        if (requestCode == REQUEST_SEND_EMAIL) {
            // Hiding is deferred by 500 ms, and hideKeyboard rechecks the activity and focus when
            // it finally runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            }, 500);

            // The form is hidden, so onStart will not push the form's screen event again until
            // Resend shows it.
            llFormMail.setVisibility(View.GONE);
            llSendingEmail.setVisibility(View.VISIBLE);
            btnResendEmail.requestFocus();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // LOADER

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWERS_LOADER_ID:
                // Rows come sorted by test, then question number, then question type, so when a
                // key repeats, the later row overwrites the earlier one in the maps below.
                return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, null, null, "test, question_number ASC, question_type ASC");
            case RECOMMENDATION_LOADER_ID:
                // Only the detail row for the fixed recommendation id is queried.
                return new CursorLoader(getActivity(), NhsContract.RecommendationEntry.buildDetailUri(NhsContract.RECOMMENDATION_ID), null, null, null, null);
            default:
                // Unknown ids get no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Without a context the fragment is detached, so the result is dropped and the HTML fields
        // keep their old values.
        if (getContext() == null)
            return;

        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                // NUTRIQOL keeps several values per question, one per question type, so it nests a
                // map; the other tests keep one value per question number.
                TreeMap<Integer, HashMap<String, Integer>> nutriqolAnswers = new TreeMap<>();
                TreeMap<Integer, Integer> mnaAnswers          = new TreeMap<>(),
                                          eatAnswers          = new TreeMap<>(),
                                          getAnswers          = new TreeMap<>();
                // Here -1 means no single intake answer was stored; nrsWeigthLoss and
                // nrsDiseaseSeverity use the same sentinel.
                Integer intakeAnswer                          = -1;
                TreeMap<Integer, Answer> intakeAnswers        = new TreeMap<>(),
                                         proteinNeedsAnswers  = new TreeMap<>();
                TreeMap<Integer, Integer> nrsAnswers = new TreeMap<>();
                boolean hasImc = false;
                int nrsWeigthLoss = -1, nrsDiseaseSeverity = -1;

                // A null or empty cursor leaves every collection empty and every sentinel at -1,
                // so no section is rendered and mTestsHtml becomes "".
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    do {
                        String test = data.getString(data.getColumnIndex("test"));
                        int questionNumber = data.getInt(data.getColumnIndex("question_number"));
                        String questionType = data.getString(data.getColumnIndex("question_type"));
                        int number = data.getInt(data.getColumnIndex("number"));

                        // Rows whose test name matches no case are skipped.
                        switch (test) {
                            case Defines.TEST_NUTRIQOL:
                                if (!nutriqolAnswers.containsKey(questionNumber))
                                    nutriqolAnswers.put(questionNumber, new HashMap<String, Integer>());
                                // A repeated question type for the same question replaces the
                                // earlier number.
                                nutriqolAnswers.get(questionNumber).put(questionType, number);
                                break;
                            case Defines.TEST_MNA:
                                mnaAnswers.put(questionNumber, number);
                                break;
                            case Defines.TEST_EAT:
                                eatAnswers.put(questionNumber, number);
                                break;
                            case Defines.TEST_IMC:
                                // Stored IMC answers only mark the test as done; the score itself
                                // is recomputed below from the Patient singleton.
                                hasImc = true;
                                break;
                            case Defines.TEST_GET:
                                getAnswers.put(questionNumber, number);
                                break;
                            case Defines.TEST_INTAKE:
                                intakeAnswer = number;
                                break;
                            case Defines.TEST_INTAKE_HELP:
                                // Each extra column and question_type becomes null in the Answer
                                // when the database value is NULL, rather than an empty string.
                                intakeAnswers.put(data.getInt(data.getColumnIndex("question_number")), new Answer(
                                        data.getInt(data.getColumnIndex("number")),
                                        data.isNull(data.getColumnIndex("extra1"))
                                                ? null
                                                : data.getString(data.getColumnIndex("extra1")),
                                        data.isNull(data.getColumnIndex("extra2"))
                                                ? null
                                                : data.getString(data.getColumnIndex("extra2")),
                                        data.isNull(data.getColumnIndex("question_type"))
                                                ? null
                                                : data.getString(data.getColumnIndex("question_type")),
                                        data.getInt(data.getColumnIndex("question_number"))));
                                break;
                            case Defines.TEST_PROTEIN_NEEDS:
                                proteinNeedsAnswers.put(data.getInt(data.getColumnIndex("question_number")), new Answer(
                                        data.getInt(data.getColumnIndex("number")),
                                        data.isNull(data.getColumnIndex("extra1"))
                                                ? null
                                                : data.getString(data.getColumnIndex("extra1")),
                                        data.isNull(data.getColumnIndex("extra2"))
                                                ? null
                                                : data.getString(data.getColumnIndex("extra2")),
                                        data.isNull(data.getColumnIndex("question_type"))
                                                ? null
                                                : data.getString(data.getColumnIndex("question_type")),
                                        data.getInt(data.getColumnIndex("question_number"))));
                                break;
                            case Defines.TEST_NRS:
                                nrsAnswers.put(questionNumber, number);
                                break;
                            case Defines.TEST_NRS_WEIGHT_LOSS:
                                nrsWeigthLoss = number;
                                break;
                            case Defines.TEST_NRS_DISEASE_SEVERITY:
                                nrsDiseaseSeverity = number;
                                break;
                            default:
                                break;
                        }
                    } while (data.moveToNext());
                }

                StringBuilder sb = new StringBuilder();
                // NUTRIQOL
                if (TestNutriqol.hasAllAnswers(getContext(), nutriqolAnswers.size())) {
                    sb.append(TestNutriqol.getHtml(getContext(), nutriqolAnswers));
                    sb.append("<br/><br/>");
                }

                // MNA
                if (TestMna.hasAllAnswers(getContext(), mnaAnswers.size())) {
                    sb.append(TestMna.getHtml(getContext(), mnaAnswers));
                    sb.append("<br/><br/>");
                }

                // EAT
                if (TestEat.hasAllAnswers(getContext(), eatAnswers.size())) {
                    sb.append(TestEat.getHtml(getContext(), eatAnswers));
                    sb.append("<br/><br/>");
                }

                // IMC
                if (hasImc) {
                    // BMI is computed from the patient's current weight and height, and age is
                    // passed for the rendering.
                    sb.append(TestImc.getHtml(getContext(), TestImc.getScore(
                            Patient.getInstance().weightNow, Patient.getInstance().height), Patient.getInstance().age));
                    sb.append("<br/><br/>");
                }

                // GET
                if (TestGet.hasAllAnswers(getAnswers)) {
                    // Answers 1 and 2 are list indices for the two correction factors; only each
                    // pair's numeric first value enters the score.
                    Pair<Double, String> faFactor = ListCorrectionFactorsDialog.getFAFactorByIndex(getContext(), getAnswers.get(1));
                    Pair<Double, String> feFactor = ListCorrectionFactorsDialog.getFEFactorByIndex(getContext(), getAnswers.get(2));

                    double getScore = TestGet.getScore(Patient.getInstance().weightNow, Patient.getInstance().height,
                            Patient.getInstance().age, Patient.getInstance().gender, faFactor.first, feFactor.first);

                    sb.append(TestGet.getHtml(getContext(), getScore));
                    sb.append("<br/><br/>");
                }

                // INTAKE
                if (intakeAnswer > -1 || TestIntake.hasAllAnswers(getContext(), intakeAnswers)) {
                    sb.append(TestIntake.getHtml(getContext(), intakeAnswer, intakeAnswers));
                    sb.append("<br/><br/>");
                }

                // PROTEIN NEEDS
                if (proteinNeedsAnswers.size() > 0) {
                    // Parsing the protein intake from the first answer
                    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                    // If parsing fails the intake stays 0 and the section is still rendered;
                    // firstEntry is the answer with the lowest question number.
                    double proteinIntake = 0;
                    try {
                        // Parsing follows the default locale, so under a comma-decimal locale
                        // "1,5" yields 1.5.
                        proteinIntake = format.parse(proteinNeedsAnswers.firstEntry().getValue().extra1).doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    sb.append(TestProteinNeeds.getHtml(getContext(), Patient.getInstance().weightNow, proteinIntake));
                    sb.append("<br/><br/>");
                }

                // NRS
                if (nrsDiseaseSeverity > -1) {
                    // The disease severity answer alone decides whether NRS is rendered; it also
                    // uses BMI, the intake answers and the weight-loss value, which may still be
                    // -1.
                    sb.append(TestNrs.getHtml(getContext(), nrsAnswers, TestImc.getScore(
                            Patient.getInstance().weightNow, Patient.getInstance().height), intakeAnswer, intakeAnswers, nrsWeigthLoss, nrsDiseaseSeverity, Patient.getInstance().age));
                    sb.append("<br/><br/>");
                }

                // The underlined title is added only when at least one section was rendered;
                // otherwise "" still counts as loaded for the button check.
                if (sb.length() > 0)
                    mTestsHtml = "<b><u>" + getString(R.string.tests_email_title) + "</u></b>" + "<br/><br/>" + sb.toString();
                else
                    mTestsHtml = "";

                // Whichever loader finishes second enables the button.
                if (mTestsHtml != null && mRecommendationHtml != null)
                    btnSendEmail.setEnabled(true);

                break;
            case RECOMMENDATION_LOADER_ID:
                // Set to "" before reading, so a missing row still counts as loaded and the email
                // is sent without a recommendation.
                mRecommendationHtml = "";
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    // Only the first row is read, and its columns are passed in the order
                    // Recommendation.getHtml takes them.
                    mRecommendationHtml = Recommendation.getHtml(getContext(),
                            data.getString(data.getColumnIndex("type")),
                            data.getString(data.getColumnIndex("intake")),
                            data.getString(data.getColumnIndex("needs_caloric")),
                            data.getString(data.getColumnIndex("needs_protein")),
                            data.getString(data.getColumnIndex("product_name")),
                            data.getString(data.getColumnIndex("product_format")),
                            data.getString(data.getColumnIndex("product_flavors")),
                            data.getInt(data.getColumnIndex("product_number")),
                            data.getString(data.getColumnIndex("covered_caloric")),
                            data.getString(data.getColumnIndex("covered_protein")));
                }

                if (mTestsHtml != null && mRecommendationHtml != null)
                    btnSendEmail.setEnabled(true);

                break;
            default:
                data.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing holds the cursors after onLoadFinished; the rendered HTML strings are kept.
        switch (loader.getId()) {
            case ANSWERS_LOADER_ID:
                break;
            case RECOMMENDATION_LOADER_ID:
                break;
            default: break;
        }
    }

    // =============================================================================================
    // Private methods
    // =============================================================================================

    private boolean validateSendEmail() {
        String mail = etEmail.getText().toString();
        String subject = etSubject.getText().toString();

        // Only emptiness is checked, so whitespace or a malformed address passes.
        return (!mail.equals("") && !subject.equals(""));
    }

    private void prepareSendEmail() {
        String mail = etEmail.getText().toString();
        String subject = etSubject.getText().toString();

        // Storing e-mail for the next time
        SharedPreferences mPrefs = new SecurePreferences(getActivity(), DeviceUtils.getUniqueId(getContext()), Defines.PREFS_FILE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Defines.PREF_LAST_EMAIL, mail);
        // commit writes synchronously, so the address is stored before the chooser takes over.
        editor.commit();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/html");
        // EXTRA_EMAIL takes an array, here with the single typed address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The HTML body is turned into styled text so mail clients receive formatting rather than
        // raw tags.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(prepareBodyEmail()));

        try {
            // The request code routes the chooser's return to onActivityResult; with no handler
            // available, only a toast is shown and the panels stay as they are.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.send_email)), REQUEST_SEND_EMAIL);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.not_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show names of done tests
     */
    private void showTestsDone() {
        // Unless some test is done and the list is non-null, the text view keeps whatever the
        // layout gave it.
        if (mCallbacks.someTestDone()) {
            if (mCallbacks.getTestsDone() != null) {
                SpannableStringBuilder tests = new SpannableStringBuilder();
                for (String testName : mCallbacks.getTestsDone()) {
                    // A separator goes before every name but the first.
                    if (tests.length() > 0)
                        tests.append("   |   ");

                    // Convert test name to Spannable string depending on test name
                    switch (testName) {
                        case Defines.TEST_EAT:
                            tests.append(getString(R.string.tool_eat));
                            break;
                        case Defines.TEST_MNA:
                            SpannableStringBuilder mnaTest = new SpannableStringBuilder(getString(R.string.tool_mna).toUpperCase());
                            // The character at index 3 of the uppercased name is raised and shrunk
                            // to 70%, so the localized string needs at least four characters or
                            // setSpan throws.
                            mnaTest.setSpan(new SuperscriptSpan(), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mnaTest.setSpan(new RelativeSizeSpan(0.7f), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tests.append(mnaTest);
                            break;
                        case Defines.TEST_NRS:
                        case Defines.TEST_NRS_WEIGHT_LOSS:
                        // All three NRS entries map to the same label, so each of them present in
                        // the list appends it again.
                        case Defines.TEST_NRS_DISEASE_SEVERITY:
                            tests.append(getString(R.string.tool_nrs_extended));
                            break;
                        case Defines.TEST_NUTRIQOL:
                            SpannableStringBuilder nutriqolTest = new SpannableStringBuilder(getString(R.string.tool_nutriqol));
                            // Same styling as MNA but on the character at index 8, so this string
                            // needs at least nine characters.
                            nutriqolTest.setSpan(new SuperscriptSpan(), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            nutriqolTest.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tests.append(nutriqolTest);
                            break;
                        case Defines.TEST_PROTEIN_NEEDS:
                            tests.append(getString(R.string.tool_requirements_extended));
                            break;
                        case Defines.TEST_IMC:
                            tests.append(getString(R.string.tool_imc));
                            break;
                        case Defines.TEST_GET:
                            tests.append(getString(R.string.tool_get));
                            break;
                        case Defines.TEST_INTAKE_HELP:
                        case Defines.TEST_INTAKE:
                            // Line breaks in this label are flattened to spaces to keep the list
                            // on one line.
                            tests.append(getString(R.string.tool_valoration).replace("\n", " "));
                            break;
                        default: break;
                    }
                }
                tvTestsDone.setText(tests);
            }
        }
    }

    /**
     * The body is the patient block (only once the patient data is done), then the recommendation,
     * then the tests, with empty parts skipped, all inside one styled div.
     */
    private String prepareBodyEmail() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head></head><body><div style=\"font-size:14px; font-family:Verdana,Arial\">");
        if (Patient.getInstance().isDone()) {
            sb.append(Patient.getInstance().toHtml(getActivity()));
        }

        if (!TextUtils.isEmpty(mRecommendationHtml)) {
            sb.append("<br/><br/>");
            sb.append(mRecommendationHtml);
        }

        // Add tests done and answered
        if (!TextUtils.isEmpty(mTestsHtml)) {
            sb.append("<br/><br/>");
            sb.append(mTestsHtml);
        }

        sb.append("</div>");
        sb.append("</body></html>");
        return sb.toString();
    }

    private void hideKeyboard() {
        // The activity, its focused view and that view's window token can each be null by the time
        // the delayed call runs.
        if (getActivity() != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
