/*
 * Checks ListCorrectionFactorsDialog against its static lookups. Each list row must show the label
 * and factor that getFAFactorByIndex or getFEFactorByIndex gives for that index, and indexes
 * outside the list must give null. shownFactors opens a new dialog through show, checks every row
 * and collects the factors, so the expected lists also fix their order. The second test shows one
 * dialog instance twice and checks that its list and item listener work on the view built for the
 * second showing.
 */
package com.telderel.nestle.nhs.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ListCorrectionFactorsDialogTest {

    @Test
    public void listsShowTheFactorsThatTheLookupsGiveBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // FA gives three factors and FE ten, in this order, and each one was first checked against
        // the lookup for its row.
        assertEquals(Arrays.asList(1.0, 1.2, 1.3), shownFactors(activity, "FA"));
        assertEquals(Arrays.asList(1.0, 0.7, 1.15, 1.25, 1.2, 1.45, 1.6, 1.79, 1.9, 1.1), shownFactors(activity, "FE"));
        // An index one past the end (3 for FA, 10 for FE) and an index of -1 both give null from
        // the lookups rather than a pair.
        assertNull(ListCorrectionFactorsDialog.getFAFactorByIndex(activity, 3));
        assertNull(ListCorrectionFactorsDialog.getFEFactorByIndex(activity, 10));
        assertNull(ListCorrectionFactorsDialog.getFEFactorByIndex(activity, -1));
    }

    @Test
    public void theSameDialogShownAgainListsAndPicksOnItsNewView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListCorrectionFactorsDialog dialog = show(activity, new ListCorrectionFactorsDialog(), "FA");
        dialog.dismiss();
        // Running the pending removal from dismiss here lets the second show add the fragment anew
        // and build a new dialog view.
        activity.getFragmentManager().executePendingTransactions();
        show(activity, dialog, "FA");
        // A one-element array lets the lambda store the value, because a lambda can only capture
        // effectively final locals.
        double[] picked = {0};
        dialog.setOnSelectItemListener((position, text, value) -> picked[0] = value);

        ListView list = (ListView) dialog.getDialog().findViewById(R.id.lvDialogFactorList);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking position 1 must pass the second FA factor, 1.2, to the listener that was set
        // after the dialog was shown again.
        list.performItemClick(null, 1, 1);
        assertEquals(1.2, picked[0], 0);
    }

    private static ListCorrectionFactorsDialog show(FragmentActivity activity, ListCorrectionFactorsDialog dialog, String type) {
        Bundle args = new Bundle();
        args.putString(ListCorrectionFactorsDialog.TYPE_ARG, type);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), type);
        // Without running the transaction here, getDialog() could still be null when callers look
        // up the list.
        activity.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    /** Opens the dialog of that type and checks each row against the lookup by its index; returns the factors. */
    private static List<Double> shownFactors(FragmentActivity activity, String type) {
        ListCorrectionFactorsDialog dialog = show(activity, new ListCorrectionFactorsDialog(), type);

        ListView list = (ListView) dialog.getDialog().findViewById(R.id.lvDialogFactorList);
        List<Double> factors = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Pair<Double, String> lookup = lookup(activity, type, i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(lookup.second, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            // text1 holds the lookup's label and text2 the factor after "x ", e.g. "x 1.2" for FA
            // index 1.
            assertEquals("x " + lookup.first, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
            factors.add(lookup.first);
        }
        dialog.dismiss();
        return factors;
    }

    private static Pair<Double, String> lookup(Context context, String type, int index) {
        // Any type other than "FA" uses the FE lookup.
        return type.equals("FA") ? ListCorrectionFactorsDialog.getFAFactorByIndex(context, index)
                : ListCorrectionFactorsDialog.getFEFactorByIndex(context, index);
    }
}
