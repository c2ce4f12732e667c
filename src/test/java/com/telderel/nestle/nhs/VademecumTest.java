/*
 * Walks the vademecum under Robolectric, from Home and the side drawer through categories and
 * products to a product's PDF, and through the word search in VademecumSearchActivity. The list
 * helper measures and lays out each list by hand, since rows only exist as children after layout,
 * and rows reads each child's tvText, skipping children that have none. rowsOnceLoaded, searchRows
 * and click wait through App.waitFor until the expected rows are there. The PDF shown is
 * identified by the content description of the PDF fragment's view, which holds the asset path or
 * null.
 */
package com.telderel.nestle.nhs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telderel.nestle.nhs.adapters.VademecumProdsAdapter;
import com.telderel.nestle.nhs.models.ProductList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VademecumTest {

    @Test
    public void browseCategoriesProductsAndPdfFromHome() {
        MainActivity main = App.start();

        App.content(main).getView().findViewById(R.id.btnVademecum).performClick();
        // Four children but three names: one child has no tvText, and rows skips it.
        assertEquals(Arrays.asList("Disfagia", "Nutrición enteral", "Suplementos orales"),
                rowsOnceLoaded(main, VademecumCatsListFragment.class, 4));

        click(list(App.content(main)), "Nutrición enteral");
        // Group headings and products share the list, in the order shown.
        assertEquals(Arrays.asList("Con fibra", "ENTERIX® FIBRA", "Peptidicas", "ENTERIX® PEPTIDO"),
                rowsOnceLoaded(main, VademecumProdsListFragment.class, 4));

        click(list(App.content(main)), "ENTERIX® PEPTIDO");
        assertTrue(App.content(main) instanceof VademecumProdPdfFragment);
        // The asset path is the vademecum folder plus the product's pdf name and ".pdf".
        assertEquals("vademecum/enterix_peptido.pdf", App.content(main).getView().getContentDescription());
    }

    @Test
    public void searchFromDrawerFiltersByWordsInOrderClearsAndOpensPdf() {
        MainActivity main = App.start();
        main.findViewById(R.id.btnHeaderMenu).performClick();
        ((ListView) main.findViewById(R.id.menuDrawer)).performItemClick(null, 3, 3);
        rowsOnceLoaded(main, VademecumCatsListFragment.class, 4);

        // Child 0 carries the search button.
        list(App.content(main)).getChildAt(0).findViewById(R.id.ibSearch).performClick();
        // The search runs in a separate activity, built here by hand from the intent that was
        // started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VademecumSearchActivity.class.getName(), started.getComponent().getClassName());
        VademecumSearchActivity search =
                Robolectric.buildActivity(VademecumSearchActivity.class, started).setup().get();
        EditText field = (EditText) search.findViewById(R.id.etSearch);

        field.setText("enterix");
        assertEquals(Arrays.asList("ENTERIX® FIBRA", "ENTERIX® PEPTIDO"), searchRows(search, 2));
        // Words must appear in the typed order: "pep enterix" matches nothing, while "enterix pep"
        // matches one product.
        field.setText("pep enterix");
        assertEquals(Collections.emptyList(), searchRows(search, 0));
        field.setText("enterix pep");
        assertEquals(Collections.singletonList("ENTERIX® PEPTIDO"), searchRows(search, 1));

        // Clearing empties both the field and the list; typing the same words again restores the
        // same match.
        search.findViewById(R.id.btnHeaderClear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(Collections.emptyList(), searchRows(search, 0));
        field.setText("enterix pep");
        assertEquals(Collections.singletonList("ENTERIX® PEPTIDO"), searchRows(search, 1));

        field.setText("protevia");
        // Choosing a result replaces the list in vademecumFrame with the PDF and hides the search
        // field.
        click(searchList(search), "PROTEVIA® PLUS HP");
        Fragment pdf = search.getSupportFragmentManager().findFragmentById(R.id.vademecumFrame);
        assertTrue(pdf instanceof VademecumProdPdfFragment);
        assertEquals("vademecum/protevia_plus_hp.pdf", pdf.getView().getContentDescription());
        assertEquals(View.GONE, field.getVisibility());

        // The first back returns to the list with the last query's results and shows the field
        // again; the second back finishes the activity.
        search.onBackPressed();
        assertEquals(Collections.singletonList("PROTEVIA® PLUS HP"), searchRows(search, 1));
        assertEquals(View.VISIBLE, field.getVisibility());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void pdfIsLookedUpInLowerCaseWhenTheExactNameIsMissing() {
        VademecumSearchActivity search = Robolectric.buildActivity(VademecumSearchActivity.class).setup().get();

        // "Enterix_Peptido" has no exact match, so the lower-case name finds enterix_peptido.pdf.
        assertEquals("vademecum/enterix_peptido.pdf", pdfShownFor(search, "Enterix_Peptido"));
        search.onBackPressed();
        // A name with no PDF either way leaves the description null; back after each call returns
        // to the list before the next one.
        assertNull(pdfShownFor(search, "enterix_sin_pdf"));
        search.onBackPressed();
        // A null bundle still shows the PDF fragment, with no path.
        search.showProductFragment(null);
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.vademecumFrame).getView().getContentDescription());
    }

    @Test
    public void aTapWhileTheListIsRedrawnIsIgnored() {
        VademecumSearchActivity search = Robolectric.buildActivity(VademecumSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("enterix");
        searchRows(search, 2);
        RecyclerView rv = searchList(search);

        ((VademecumProdsAdapter) rv.getAdapter()).changeData(
                Collections.singletonList(new ProductList(8, "ENTERIX® PEPTIDO", "enterix_peptido", "ml")));
        // No layout has run since changeData, so the old second child is still there even though
        // the one-item data has no position for it; clicking it must leave the list in place.
        rv.getChildAt(1).performClick();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.vademecumFrame) instanceof VademecumProdsListFragment);
    }

    private static CharSequence pdfShownFor(VademecumSearchActivity search, String pdf) {
        Bundle bundle = new Bundle();
        // Only the pdf field varies; the other product values are fixed.
        bundle.putParcelable(VademecumProdPdfFragment.BUNDLE_PRODUCT, new ProductList(8, "ENTERIX® PEPTIDO", pdf, "ml"));
        search.showProductFragment(bundle);
        return search.getSupportFragmentManager().findFragmentById(R.id.vademecumFrame).getView().getContentDescription();
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView rv = (RecyclerView) fragment.getView().findViewById(R.id.rvTest);
        // A fixed 480 x 1600 measure and layout make the RecyclerView create its children without
        // a window.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static List<String> rows(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = (TextView) rv.getChildAt(i).findViewById(R.id.tvText);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Waits until the fragment of that class is shown in MainActivity with that many rows, and returns their texts. */
    private static List<String> rowsOnceLoaded(MainActivity main, Class<?> type, int count) {
        // count is the number of children, including any child without tvText.
        App.waitFor(() -> type.isInstance(App.content(main)) && list(App.content(main)).getChildCount() == count);
        return rows(list(App.content(main)));
    }

    private static RecyclerView searchList(VademecumSearchActivity search) {
        return list(search.getSupportFragmentManager().findFragmentById(R.id.vademecumFrame));
    }

    private static List<String> searchRows(VademecumSearchActivity search, int count) {
        App.waitFor(() -> searchList(search).getChildCount() == count);
        return rows(searchList(search));
    }

    private static void click(RecyclerView rv, String text) {
        // Waits for the row to appear, then clicks the first child whose tvText equals text
        // exactly.
        App.waitFor(() -> rows(rv).contains(text));
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView row = (TextView) rv.getChildAt(i).findViewById(R.id.tvText);
            if (row != null && text.equals(row.getText().toString())) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(rv));
    }
}
