/*
 * Offers a pick list of named multiplier factors of one of two kinds, FA or FE, chosen by the enum
 * name passed under TYPE_ARG. onCreateDialog reads the kind, then fills the title and the list;
 * the rows come from two parallel lists of texts and values, matched by index. Tapping a row
 * reports its index, text and value to an optional listener and closes the dialog. The static
 * lookups return the same value and text for an index without building the dialog, so their tables
 * must stay in step with the list builders.
 */
package com.telderel.nestle.nhs.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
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

public class ListCorrectionFactorsDialog extends DialogFragment {

    /**
     * Must hold the exact constant name, "FA" or "FE": TYPE.valueOf throws
     * IllegalArgumentException for any other string and NullPointerException for null.
     */
    public static final String TYPE_ARG = "TYPE_ARG";
    public enum TYPE {
        FA,
        FE
    }

    private TextView tvTitle;
    private ListView lvFactors;
    private View mView;

    private FragmentActivity mActivity;
    /**
     * Parallel to mListFactorsValues: entry i names the factor whose multiplier is entry i of the
     * other list, and both are filled in the same order.
     */
    private ArrayList<String> mListFactorsText = new ArrayList<>();
    private ArrayList<Double> mListFactorsValues = new ArrayList<>();

    private TYPE dialogType;
    private OnSelectItemListener mSelectItemListener;

    public interface OnSelectItemListener {
        void onSelectItem(int position, String factorText, double factorValue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments dialogType stays null and setTitleDialog then throws
            // NullPointerException, so callers must set TYPE_ARG before showing.
            dialogType = TYPE.valueOf(getArguments().getString(TYPE_ARG));
        }
        mActivity = (FragmentActivity) getActivity();
        mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_list_correction_factors, null);
        setTitleDialog(mView);
        setListFactors(mView);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        return builder
                .setView(mView)
                .create();
    }

    private void setTitleDialog(View view){
        tvTitle = (TextView) view.findViewById(R.id.tvDialogFactorTitle);

        String tag = dialogType.toString();
        String desc = "";
        switch (dialogType){
            case FA:
                desc = mActivity.getString(R.string.calcreq_fa_desc);
                break;
            case FE:
                desc = mActivity.getString(R.string.calcreq_fe_desc);
                break;
        }
        // Example: for FE with a non-empty description the title reads "FE: " followed by it; an
        // empty description leaves just "FE".
        String title = (desc.length() > 0 ) ? tag + ": " + desc : tag;
        tvTitle.setText(title);
    }

    private void setListFactors(View view){
        lvFactors = (ListView) view.findViewById(R.id.lvDialogFactorList);

        // Filled only when empty, so a second onCreateDialog on the same instance does not append
        // a duplicate set of factors.
        if (mListFactorsText.isEmpty()){
            loadListFactors();
        }

        List<Map<String, String>> completeList = new ArrayList<>();
        for (int i = 0; i < mListFactorsText.size(); i++){
            Map<String, String> item = new HashMap<>();
            item.put("name", mListFactorsText.get(i));
            // Double.toString formats the multiplier, so 1.0 shows as "x 1.0" and 1.15 as "x
            // 1.15".
            item.put("value", "x " + mListFactorsValues.get(i));
            completeList.add(item);
        }

        // Keys and view ids pair by position: "name" goes to text1 and "value" to text2 of the
        // item layout.
        String[] columns = {"name", "value"};
        SimpleAdapter factorsAdapter = new SimpleAdapter(
                mActivity,
                completeList,
                R.layout.dialog_list_correction_factors_item,
                columns,
                new int[] { android.R.id.text1, android.R.id.text2 }
        );

        lvFactors.setAdapter(factorsAdapter);
        lvFactors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional and only set through the setter; it is not kept in the
                // arguments, so a recreated dialog has none until it is set again, and a tap then
                // only dismisses.
                if (mSelectItemListener != null){
                    mSelectItemListener.onSelectItem(
                            position,
                            mListFactorsText.get(position),
                            mListFactorsValues.get(position)
                    );
                }
                dismiss();
            }
        });
    }

    private void loadListFactors() {
        switch (dialogType){
            case FA:
                getFAFactorsList();
                break;
            case FE:
                getFEFactorsList();
                break;
        }
    }

    /**
     * The three values line up by position with the three texts and with getFAFactorByIndex.
     */
    private void getFAFactorsList(){
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fa_item_1));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fa_item_2));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fa_item_3));

        mListFactorsValues.add(1.0);
        mListFactorsValues.add(1.2);
        mListFactorsValues.add(1.3);
    }

    private void getFEFactorsList(){
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_1));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_2));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_3));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_4));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_5));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_6));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_7));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_8));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_9));
        mListFactorsText.add(mActivity.getString(R.string.calcreq_fe_item_10));

        // Order matters: the value at position i belongs to calcreq_fe_item_(i+1), e.g. position 1
        // holds 0.7 for item 2, and getFEFactorByIndex must return the same pair.
        mListFactorsValues.add(1.0);
        mListFactorsValues.add(0.7);
        mListFactorsValues.add(1.15);
        mListFactorsValues.add(1.25);
        mListFactorsValues.add(1.2);
        mListFactorsValues.add(1.45);
        mListFactorsValues.add(1.6);
        mListFactorsValues.add(1.79);
        mListFactorsValues.add(1.9);
        mListFactorsValues.add(1.1);
    }

    public void setOnSelectItemListener(OnSelectItemListener listener){
        this.mSelectItemListener = listener;
    }

    /**
     * Maps a position in the FA list to its multiplier (first) and text (second); any index
     * outside 0 to 2 returns null, so callers must check.
     */
    public static Pair<Double, String> getFAFactorByIndex(Context context, int indexID){
        switch (indexID){
            case 0:
                return new Pair<>(1.0, context.getString(R.string.calcreq_fa_item_1));
            case 1:
                return new Pair<>(1.2, context.getString(R.string.calcreq_fa_item_2));
            case 2:
                return new Pair<>(1.3, context.getString(R.string.calcreq_fa_item_3));
        }
        return null;
    }

    /**
     * Same lookup for the FE list, valid for indexes 0 to 9; e.g. index 7 yields 1.79 with
     * calcreq_fe_item_8, and anything else returns null.
     */
    public static Pair<Double, String> getFEFactorByIndex(Context context, int indexID){
        switch (indexID){
            case 0:
                return new Pair<>(1.0, context.getString(R.string.calcreq_fe_item_1));
            case 1:
                return new Pair<>(0.7, context.getString(R.string.calcreq_fe_item_2));
            case 2:
                return new Pair<>(1.15, context.getString(R.string.calcreq_fe_item_3));
            case 3:
                return new Pair<>(1.25, context.getString(R.string.calcreq_fe_item_4));
            case 4:
                return new Pair<>(1.2, context.getString(R.string.calcreq_fe_item_5));
            case 5:
                return new Pair<>(1.45, context.getString(R.string.calcreq_fe_item_6));
            case 6:
                return new Pair<>(1.6, context.getString(R.string.calcreq_fe_item_7));
            case 7:
                return new Pair<>(1.79, context.getString(R.string.calcreq_fe_item_8));
            case 8:
                return new Pair<>(1.9, context.getString(R.string.calcreq_fe_item_9));
            case 9:
                return new Pair<>(1.1, context.getString(R.string.calcreq_fe_item_10));
        }
        return null;
    }


}
