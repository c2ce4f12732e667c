/*
 * Shows a titled list of plain strings in a dialog and hands the tapped string back to a listener.
 * newInstance puts the title and names into the fragment arguments, and onCreate reads them back,
 * so they outlive recreation. onCreateDialog wraps each name in a one-key map for a SimpleAdapter.
 * After any tap the dialog dismisses itself, whether or not a listener is set.
 */
package com.telderel.nestle.nhs.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPathologiesDialog extends DialogFragment {

    public static final String TITLE_TAG = ListPathologiesDialog.class.getName() + ".TITLE";
    public static final String ITEMS_TAG = ListPathologiesDialog.class.getName() + ".ITEMS";

    private String mTitle;
    private String[] mListNames;

    /**
     * Set through setOnSelectItemListener and not stored in the arguments.
     */
    private OnSelectItemListener mSelectItemListener;

    public static ListPathologiesDialog newInstance(String title, String[] items) {
        ListPathologiesDialog f = new ListPathologiesDialog();

        Bundle args = new Bundle();
        args.putString(TITLE_TAG, title);
        args.putStringArray(ITEMS_TAG, items);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or null title becomes the empty string, so setText later never receives null.
        mTitle = getArguments().getString(TITLE_TAG, "");
        // There is no default here: items must be non-null, because onCreateDialog reads its
        // length.
        mListNames = getArguments().getStringArray(ITEMS_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_correction_factors, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogFactorTitle);
        tvTitle.setText(mTitle);
        ListView lvPathologies = (ListView) view.findViewById(R.id.lvDialogFactorList);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Rows keep the array order, so an adapter position indexes mListNames directly.
        for (int i = 0; i < mListNames.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", mListNames[i]);
            data.add(map);
        }

        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.dialog_list_item, from, to);
        lvPathologies.setAdapter(adapter);
        lvPathologies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectItemListener != null) {
                    // The listener gets the name itself rather than the position, so with repeated
                    // names it cannot tell those rows apart.
                    mSelectItemListener.onSelectItem(mListNames[position]);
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

        void onSelectItem(String item);

    }
}
