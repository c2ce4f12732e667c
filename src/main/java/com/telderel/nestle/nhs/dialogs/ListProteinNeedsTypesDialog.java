/*
 * Lets the user pick one entry from the proteins_coef_types_names string-array resource and
 * reports the tapped row's position. Unlike the other list dialogs, it extends the framework
 * DialogFragment and takes no arguments. The names are read each time onCreateDialog runs. Each
 * row shows a title built through UiUtil.buildProteinCoefTitle and an empty second text view.
 */
package com.telderel.nestle.nhs.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListProteinNeedsTypesDialog extends DialogFragment {

    private String[] mListNames;

    private OnSelectItemListener mSelectItemListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Loaded here rather than in onCreate, so mListNames is filled only once the dialog is
        // built; the click handler relies on it being set.
        mListNames = this.getActivity().getResources().getStringArray(R.array.proteins_coef_types_names);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_correction_factors, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogFactorTitle);
        tvTitle.setText(R.string.tool_requirements_extended);
        ListView lvTypes = (ListView) view.findViewById(R.id.lvDialogFactorList);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (int i = 0; i < mListNames.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", mListNames[i]);
            // The empty value is bound to text2 by the default binding, which leaves that line
            // blank.
            map.put("value", "");
            data.add(map);
        }

        String[] from = { "name", "value" };
        int[] to = { android.R.id.text1, android.R.id.text2 };
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.dialog_list_correction_factors_item, from, to);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning true for text1 means the raw name is never written to the view; only
                // the built title is shown.
                if (view.getId() == android.R.id.text1) {
                    ((TextView) view).setText(UiUtil.buildProteinCoefTitle((String) data));
                    return true;
                }

                // Returning false hands text2 back to SimpleAdapter's default binding, which sets
                // the empty string.
                return false;
            }
        });
        lvTypes.setAdapter(adapter);
        lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectItemListener != null) {
                    // The position matches the index in the resource array, because the rows keep
                    // its order.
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
