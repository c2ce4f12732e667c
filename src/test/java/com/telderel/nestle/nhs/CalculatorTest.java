/*
 * Tests of the nutrition calculator that tap through real fragments: the patient-form gate, the
 * oral and enteral paths, product lists by product or by clinical situation, product detail with
 * packs and coverage, and saving a recommendation that the e-mail then carries. Answers are stored
 * through AnswersIService with store. Each tap goes through click, pick or clickRow, and each of
 * these runs one pass of the main looper and the started services so the screen settles before the
 * next assertion. The figures in the assertions trace from the patient and answers that each test
 * stores.
 */
package com.telderel.nestle.nhs;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.services.AnswersIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.telderel.nestle.nhs.App.text;
import static com.telderel.nestle.nhs.App.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The nutrition calculator, driven from MainActivity as a person does. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Only openProductsPreview reads these: ORAL taps btnOral and any other value taps btnEnteral.
     */
    private static final int ORAL = 1, ENTERAL = 2;

    // ---------------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------------

    @Test
    public void calculatorOpensFromHomeOrDrawerAfterThePatientForm() {
        final MainActivity main = App.start();

        // With no patient stored yet, the calculator entry leads to the patient form, which
        // carries the screen to show next in its arguments.
        click(main, R.id.btnAlgorithms);
        assertTrue(App.content(main) instanceof PatientFormFragment);
        assertEquals(26, App.content(main).getArguments().getInt(PatientFormFragment.BUNDLE_NEXT_FRAGMENT));

        App.storePatient("M", 70, 70, 72, 175);
        ((ListView) main.findViewById(R.id.menuDrawer)).performItemClick(null, 2, 2);
        assertTrue(App.content(main) instanceof CalculatorPreviewFragment);
    }

    @Test
    public void oralRunsTheMissingStepsInOrderThenShowsTheNeeds() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 70, 72, 175);
        click(main, R.id.btnAlgorithms);

        // No GET, protein or intake answers are stored, so oral walks through each missing step,
        // starting with the activity and stress factors.
        click(main, R.id.btnOral);
        assertTrue(App.content(main) instanceof GetFragment);
        click(main, R.id.etFA);
        pick("Movilidad reducida");
        click(main, R.id.etFE);
        pick("Sin estrés metabólico");
        click(main, R.id.btnReturn);

        assertTrue(App.content(main) instanceof ProteinNeedsFragment);
        // The test waits for the field to read 0.90 before leaving, because that value becomes the
        // protein coefficient that the final screen uses.
        App.waitFor(textIs(main, R.id.etProteinCoef, "0.90"));
        click(main, R.id.btnReturn);

        assertTrue(App.content(main) instanceof IntakePreviewFragment);
        click(main, R.id.btnAnswer2);

        assertTrue(App.content(main) instanceof CalculatorProductsPreviewFragment);
        // GEB 1453.65 kcal x FA 1.2 x FE 1.0; 70 kg x 0.90 g/kg
        App.waitFor(textIs(main, R.id.tvCaloricNeeds, "1,744"));
        // Caloric needs show as a rounded whole number with a thousands separator (1744.38 as
        // 1,744), while protein keeps one decimal.
        assertEquals("63.0", text(main, R.id.tvProteinNeeds));
    }

    @Test
    public void byProductsListsTheTypeAndAProductInGramsOpensItsPdf() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 70, 72, 175);
        storeSteps(main, true);

        openProductsPreview(main, ORAL);
        choose(main, R.id.rbProducts);

        // Only the rows that fit the 1080 x 1920 layout in rows are compared, in list order.
        assertEquals(Arrays.asList("CREMAVIT® POLVO", "PROTEVIA® PLUS HP"), rows(main));
        clickRow(main, "CREMAVIT® POLVO");
        // The asset path of the opened PDF is read from the root view's content description.
        assertEquals("vademecum/cremavit_polvo.pdf", App.content(main).getView().getContentDescription());
    }

    @Test
    public void byClinicalSituationFiltersProductsAndTheBannerOpensItsPdf() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 70, 72, 175);
        storeSteps(main, true);

        openProductsPreview(main, ORAL);
        choose(main, R.id.rbClinicSituation);
        assertTrue(App.content(main) instanceof CalculatorPathologiesFilterFragment);
        // The test waits for btnPathology1 to turn enabled before tapping, because click fails on
        // a disabled view.
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(main, R.id.btnPathology1).isEnabled();
            }
        });
        click(main, R.id.btnPathology1);
        pick("Oncología");
        click(main, R.id.btnPathology2);
        pick("Quimioterapia");
        assertEquals("Quimioterapia", text(main, R.id.btnPathology2));
        click(main, R.id.btnReturn);

        String banner = main.getString(R.string.calculator_banner_text);
        // The filtered list ends with a banner row after the one matching product, and that row
        // opens a PDF of its own.
        assertEquals(Arrays.asList("PROTEVIA® PLUS HP", banner), rows(main));
        clickRow(main, banner);
        assertEquals("vademecum/resource_espesante_clear.pdf", App.content(main).getView().getContentDescription());
    }

    @Test
    public void aProductInMlShowsFlavoursFormatsPacksAndWhatItCovers() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 70, 72, 175);
        storeSteps(main, true);

        openProductDetail(main, ORAL, "PROTEVIA® PLUS HP");
        // needs: 1744.38 kcal and 63 g, of which the patient eats 75 %
        assertEquals("436", text(main, R.id.tvCaloricNeedsSupplements));
        // What supplements must cover is the quarter not eaten: 1744.38 x 0.25 = 436.1, shown as
        // 436, and 63 x 0.25 = 15.75, shown as 15.8.
        assertEquals("15.8", text(main, R.id.tvProteinNeedsSupplements));
        assertEquals("Botella 200ml", text(main, R.id.tvFormat));
        assertEquals("Disponible en:\n- Vainilla (100101)\n- Chocolate (100102)", text(main, R.id.tvFlavours));
        // One 200 ml bottle gives 300 kcal and 20.0 g, that is 1.5 kcal and 0.1 g per ml; 436 /
        // 300 = 1.45 rounds to 1 pack.
        assertEquals("1", text(main, R.id.etPacks));
        assertEquals("300", text(main, R.id.tvCaloricCovered));
        assertEquals("20.0", text(main, R.id.tvProteinCovered));

        // Changing the format reloads the flavours and recomputes packs. A 125 ml brik gives 187.5
        // kcal, and 436 / 187.5 = 2.33 rounds to 2, covering 375 kcal and 2 x 12.5 = 25.0 g.
        click(main, R.id.tvFormat);
        pick("Brik 125ml");
        assertEquals("Disponible en:\n- Fresa (100103)\n- Vainilla (100104)", text(main, R.id.tvFlavours));
        assertEquals("2", text(main, R.id.etPacks));
        assertEquals("375", text(main, R.id.tvCaloricCovered));
        assertEquals("25.0", text(main, R.id.tvProteinCovered));
    }

    @Test
    public void saveStoresTheRecommendationAndItsEmailCarriesIt() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 70, 72, 175);
        storeSteps(main, true);
        openProductsPreview(main, ORAL);
        choose(main, R.id.rbProducts);
        // A tap on save before the product has loaded saves nothing.
        ((RecyclerView) view(main, R.id.rvTest)).getChildAt(rows(main).indexOf("PROTEVIA® PLUS HP")).performClick();
        // The row tap and the save tap run with no looper pass between them, so the detail has not
        // loaded when save is pressed, and the screen stays put.
        assertTrue(App.content(main) instanceof CalculatorProductDetailFragment);
        view(main, R.id.btnReturn).performClick();
        // Once the packs field fills, the product is loaded and save is pressed for real.
        App.waitFor(textIs(main, R.id.etPacks, "1"));
        assertTrue(App.content(main) instanceof CalculatorProductDetailFragment);

        click(main, R.id.btnReturn);
        // The test polls for EmailFragment instead of asserting at once, which gives the save more
        // looper and service passes.
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.content(main) instanceof EmailFragment;
            }
        });
        assertEquals(EmailFragment.EMAIL_ORIGIN_RECOMMENDATION,
                App.content(main).getArguments().getString(EmailFragment.EMAIL_ORIGIN));
        // The saved recommendation is read back through the provider at its fixed id, with the
        // fields shown on the detail screen.
        try (Cursor c = main.getContentResolver().query(
                NhsContract.RecommendationEntry.buildDetailUri(NhsContract.RECOMMENDATION_ID), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("PROTEVIA® PLUS HP", c.getString(c.getColumnIndex("product_name")));
            assertEquals("Botella 200ml", c.getString(c.getColumnIndex("product_format")));
            assertEquals("1", c.getString(c.getColumnIndex("product_number")));
            assertEquals("300", c.getString(c.getColumnIndex("covered_caloric")));
        }

        // The same e-mail flow as the tools menu then carries the recommendation in its body.
        String body = EmailFragmentTest.send(main, "dietista@hospital.es");
        assertTrue(body, body.contains("Recomendación nutricional"));
        assertTrue(body, body.contains("Producto: PROTEVIA® PLUS HP"));
        assertTrue(body, body.contains("Envases al día: 1"));
    }

    // ---------------------------------------------------------------------------------------------
    // Rules
    // ---------------------------------------------------------------------------------------------

    @Test
    public void doneStepsAreSkippedAndOnlyOralAsksForIntake() {
        final MainActivity main = App.start();
        App.storePatient("M", 70, 70, 72, 175);
        storeSteps(main, false);
        click(main, R.id.btnAlgorithms);

        // With GET and protein done, enteral needs no intake, so it jumps straight to the products
        // preview.
        click(main, R.id.btnEnteral);
        assertTrue(App.content(main) instanceof CalculatorProductsPreviewFragment);

        // Back returns to the calculator preview; oral then stops at intake, the one step left.
        main.onBackPressed();
        click(main, R.id.btnOral);
        assertTrue(App.content(main) instanceof IntakePreviewFragment);
    }

    @Test
    public void packsRoundTheNeedsLeftOverAndCoverageFollowsThePacks() {
        final MainActivity main = App.start();
        App.storePatient("F", 40, 60, 60, 165);
        // GET 1272.85 kcal (FA 1.0, FE 1.0), protein 60 g (1.00 g/kg); the patient eats half
        store(main, "GET", 1, 0, null);
        // Answer 0 to both GET questions picks the 1.0 factors, and extra1 carries the protein
        // coefficient as the protein screen would write it.
        store(main, "GET", 2, 0, null);
        store(main, "PROTEIN_NEEDS", 1, 0, String.format("%.2f", 1.0));
        // Intake answer 2 is the half-eaten case here, against answer 1 (50-75 %) in storeSteps.
        store(main, "INTAKE", 1, 2, null);
        App.waitFor(done(main, "INTAKE"));

        // enteral: intake is not deducted; 1272.85 / (1.0 kcal/ml x 500 ml) = 2.55 -> 3 packs
        openProductDetail(main, ENTERAL, "ENTERIX® PEPTIDO");
        assertEquals("1,273", text(main, R.id.tvCaloricNeedsSupplements));
        assertEquals("60.0", text(main, R.id.tvProteinNeedsSupplements));
        // The cases shown fit rounding to the nearest pack: 2.55 to 3 here, and 2.12 to 2 and 1.45
        // to 1 elsewhere.
        assertEquals("3", text(main, R.id.etPacks));
        // Coverage is packs times the per-pack figures: 3 x 500 kcal = 1,500 and 3 x 22.5 g =
        // 67.5.
        assertEquals("1,500", text(main, R.id.tvCaloricCovered));
        assertEquals("67.5", text(main, R.id.tvProteinCovered));
        ((TextView) view(main, R.id.etPacks)).setText("1");
        assertEquals("500", text(main, R.id.tvCaloricCovered));
        assertEquals("22.5", text(main, R.id.tvProteinCovered));
        ((TextView) view(main, R.id.etPacks)).setText("");
        // An empty packs field counts as zero packs instead of failing.
        assertEquals("0", text(main, R.id.tvCaloricCovered));

        // oral: half is eaten; 636.43 / (1.5 kcal/ml x 200 ml) = 2.12 -> 2 packs
        ((ListView) main.findViewById(R.id.menuDrawer)).performItemClick(null, 2, 2);
        // The drawer left the calculator preview on screen, so openProductsPreview skips
        // btnAlgorithms this time.
        openProductDetail(main, ORAL, "PROTEVIA® PLUS HP");
        assertEquals("636", text(main, R.id.tvCaloricNeedsSupplements));
        assertEquals("30.0", text(main, R.id.tvProteinNeedsSupplements));
        // 2 packs x 300 kcal = 600 and 2 x 20.0 g = 40.0, while protein needs halve with intake to
        // 30.0 g.
        assertEquals("2", text(main, R.id.etPacks));
        assertEquals("600", text(main, R.id.tvCaloricCovered));
        assertEquals("40.0", text(main, R.id.tvProteinCovered));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    /** Stores one answer as the test screens do, through AnswersIService. */
    static void store(MainActivity main, String test, int question, int number, String extra1) {
        ContentValues values = new ContentValues();
        values.put("test", test);
        values.put("question_number", question);
        values.put("question_type", "");
        values.put("number", number);
        if (extra1 != null) {
            values.put("extra1", extra1);
        }
        // The service saves in the background, so callers poll with done before relying on the
        // answer.
        AnswersIService.startSaveAnswers(main.getApplicationContext(), Collections.singletonList(values));
    }

    static Callable<Boolean> done(final MainActivity main, final String test) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Meant for App.waitFor, which calls it after each looper and service pass.
                return main.isTestDone(test);
            }
        };
    }

    /** GET (FA 1.2, FE 1.0) and protein needs (0.90 g/kg) done, and, if asked, intake (50-75 % eaten). */
    private static void storeSteps(MainActivity main, boolean intake) {
        store(main, "GET", 1, 1, null);
        store(main, "GET", 2, 0, null);
        store(main, "PROTEIN_NEEDS", 1, 0, String.format("%.2f", 0.9));
        if (intake) {
            store(main, "INTAKE", 1, 1, null);
        }
        // Waiting for the last test stored and for GET makes sure MainActivity sees the steps
        // before a test navigates.
        App.waitFor(done(main, intake ? "INTAKE" : "PROTEIN_NEEDS"));
        App.waitFor(done(main, "GET"));
    }

    private static void openProductsPreview(MainActivity main, int type) {
        // From the home screen btnAlgorithms opens the preview; when the preview is already shown,
        // as after the drawer, the tap is skipped.
        if (!(App.content(main) instanceof CalculatorPreviewFragment)) {
            click(main, R.id.btnAlgorithms);
        }
        click(main, type == ORAL ? R.id.btnOral : R.id.btnEnteral);
        assertTrue(App.content(main) instanceof CalculatorProductsPreviewFragment);
    }

    private static void openProductDetail(final MainActivity main, int type, String product) {
        openProductsPreview(main, type);
        choose(main, R.id.rbProducts);
        clickRow(main, product);
        assertTrue(App.content(main) instanceof CalculatorProductDetailFragment);
        // The product loads after the screen opens, and an empty packs field means the figures are
        // not in yet.
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.etPacks).length() > 0;
            }
        });
    }

    /** Checks a search option on the needs preview and goes on. */
    private static void choose(MainActivity main, int option) {
        ((RadioButton) view(main, option)).setChecked(true);
        click(main, R.id.btnReturn);
    }

    private static Callable<Boolean> textIs(final MainActivity main, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(main, id));
            }
        };
    }

    private static void click(MainActivity main, int id) {
        View v = view(main, id);
        // performClick does not check enabled, so this assert keeps the test from tapping what a
        // person could not.
        assertTrue(v.isEnabled());
        v.performClick();
        // A condition that is always true makes waitFor run exactly one pass of the main looper
        // and the started services.
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /** Taps the row of the open list dialog whose text is the given one. */
    private static void pick(String name) {
        // The rows of the factor dialogs' list are maps whose name entry is the text shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lvDialogFactorList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(null, i, i);
                App.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return true;
                    }
                });
                return;
            }
        }
        throw new AssertionError(name + " not in the dialog");
    }

    /** The product list, once loaded, as the names its rows show. */
    private static List<String> rows(MainActivity main) {
        final RecyclerView list = (RecyclerView) view(main, R.id.rvTest);
        // The adapter fills after loading, so an empty list is waited out first.
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // A RecyclerView creates row views only in layout, so it is measured and laid out on a
        // 1080 x 1920 area; only rows that fit become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        // Child order equals list order because nothing is scrolled.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvText)).getText().toString());
        }
        return names;
    }

    private static void clickRow(MainActivity main, String name) {
        int index = rows(main).indexOf(name);
        // indexOf gives -1 for a name that is not shown, and this assert then fails with that
        // name.
        assertTrue(name + " not listed", index > -1);
        ((RecyclerView) view(main, R.id.rvTest)).getChildAt(index).performClick();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }
}
