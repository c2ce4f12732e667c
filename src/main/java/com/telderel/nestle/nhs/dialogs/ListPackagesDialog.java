/*
 * Shows a list of product packagings in a dialog and reports which row the user tapped.
 * newInstance stores the list in the fragment arguments, and onCreate reads it back into
 * mListItems. onCreateDialog turns each entry into a one-key map for a SimpleAdapter. A tap calls
 * the registered listener with the row position and then closes the dialog, so the caller maps the
 * position back to its own list.
 */
package com.telderel.nestle.nhs.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.ProductPackaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPackagesDialog extends DialogFragment {

    /**
     * Key under which the packaging list travels in the arguments bundle.
     */
    public static final String ITEMS_TAG = ListPackagesDialog.class.getName() + ".ITEMS";

    private List<ProductPackaging> mListItems;

    private OnSelectItemListener mSelectItemListener;

    public static ListPackagesDialog newInstance(List<ProductPackaging> items) {
        ListPackagesDialog f = new ListPackagesDialog();

        Bundle args = new Bundle();
        // The cast needs the caller to pass an ArrayList whose elements are Parcelable; any other
        // List type fails here with a ClassCastException.
        args.putParcelableArrayList(ITEMS_TAG, (ArrayList<? extends Parcelable>) items);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is read from the arguments, so it is available again when the fragment is
        // recreated.
        mListItems = getArguments().getParcelableArrayList(ITEMS_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_correction_factors, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogFactorTitle);
        tvTitle.setText(R.string.calculator_format);
        ListView lvPackages = (ListView) view.findViewById(R.id.lvDialogFactorList);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (ProductPackaging item : mListItems) {
            Map<String, String> map = new HashMap<String, String>();
            // The label is the packaging, a space, then content and units with no gap between
            // them; for example Bottle, 200 and ml give "Bottle 200ml".
            map.put("name", item.packaging + " " + item.content + item.units);
            data.add(map);
        }

        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.dialog_list_item, from, to);
        lvPackages.setAdapter(adapter);
        lvPackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is kept only in a field and not in the arguments, so after
                // recreation it is null until set again; the check then skips the callback but
                // still dismisses.
                if (mSelectItemListener != null) {
                    mSelectItemListener.onSelectItem(position);
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        mSelectItemListener = listener;
    }

    public interface OnSelectItemListener {

        void onSelectItem(int position);

    }
}
