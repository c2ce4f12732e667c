/*
 * Shows an information dialog for one assessment tool, chosen by a string that newInstance stores
 * in the fragment arguments and onCreateView reads back. onCreateView picks a title, subtitle and
 * description from string resources and marks single characters at fixed offsets as small
 * superscript. It then puts the three texts into the inflated layout. A missing or unrecognised
 * type instead builds one long description listing every tool in turn. onCreateDialog drops the
 * window title bar and onStart widens the window to full width, so the layout alone supplies the
 * heading, and the OK and close buttons both cancel the dialog.
 */
package com.telderel.nestle.nhs.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.R;

/**
 * Extends the support-library DialogFragment, so it has to be shown through a support
 * FragmentManager.
 */
public class InfoDialogFragment extends DialogFragment {

    /**
     * Built from the fully qualified class name plus a suffix, which gives a string specific to
     * this class.
     */
    public static final String TAG = InfoDialogFragment.class.getName() + ".INFO_DIALOG";
    /**
     * Bundle key under which newInstance stores the test type and onCreateView reads it back.
     */
    public static final String TEST_TYPE_TAG = InfoDialogFragment.class.getName() + ".TEST_TYPE";

    /**
     * Creates new instance of InfoDialogFragment
     *
     * @param testType a String representing test type, used to choose the dialog content
     * @return new instance of InfoDialogFragment
     */
    public static InfoDialogFragment newInstance(String testType) {
        // Use this factory rather than a constructor argument: the type travels in the arguments
        // Bundle, which the framework keeps and restores when it recreates the fragment, whereas a
        // field set at construction would be lost.
        InfoDialogFragment dialogFragment = new InfoDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TEST_TYPE_TAG, testType);

        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view itself; the layout
        // must contain tvDialogTitle, tvDialogSubTitle, tvDialogText, btnOk and btnClose, or the
        // lookups below return null.
        View v = inflater.inflate(R.layout.dialog_info, container, false);
        // Starts empty so that a fragment created without arguments falls through to the default
        // branch.
        String testType = "";

        if (getArguments() != null) {
            // The two-argument getString returns "" both when the key is absent and when it maps
            // to null, so testType is never null and the String switch below cannot throw on it.
            testType = getArguments().getString(TEST_TYPE_TAG, "");
        }

        // All three are assigned on every branch of the switch, default included, which lets them
        // be read after it without initial values.
        SpannableStringBuilder title, subTitle, description;

        // Spannable format
        switch (testType) {
            // Each superscript marking is a pair of spans over the same one-character range
            // [start, start+1): SuperscriptSpan raises the character and RelativeSizeSpan shrinks
            // it to 70%. The offsets are fixed positions in the resource text, so they must be
            // updated whenever that string or a translation of it changes; an end offset past the
            // string length makes setSpan throw IndexOutOfBoundsException.
            case Defines.TEST_NUTRIQOL:
                title = new SpannableStringBuilder(getString(R.string.tool_nutriqol));
                title.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_nutriqol));
                // Offset 13 counts from the start of the subtitle string, not the title; each
                // builder has its own positions.
                subTitle.setSpan(new SuperscriptSpan(), 13, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subTitle.setSpan(new RelativeSizeSpan(0.7f), 13, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description = new SpannableStringBuilder(getString(R.string.description_nutriqol));
                description.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Defines.TEST_EAT:
                title = new SpannableStringBuilder(getString(R.string.tool_eat));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_eat));
                description = new SpannableStringBuilder(getString(R.string.description_eat));
                break;
            case Defines.TEST_MNA:
                // The string is uppercased before the spans are set, so offsets 3 and 4 refer to
                // the uppercased text.
                title = new SpannableStringBuilder(getString(R.string.tool_mna).toUpperCase());
                title.setSpan(new SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(new RelativeSizeSpan(0.7f), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_mna));
                subTitle.setSpan(new SuperscriptSpan(), 32, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subTitle.setSpan(new RelativeSizeSpan(0.7f), 32, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description = new SpannableStringBuilder(getString(R.string.description_mna));
                description.setSpan(new SuperscriptSpan(), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Defines.TEST_IMC:
                title = new SpannableStringBuilder(getString(R.string.tool_imc));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_imc));
                description = new SpannableStringBuilder(getString(R.string.description_imc));
                // The only marked character in this branch sits at position 247 of the
                // description, so that string must be at least 248 characters long.
                description.setSpan(new SuperscriptSpan(), 247, 248, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), 247, 248, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // These three types share one set of texts.
            case Defines.TEST_NRS:
            case Defines.TEST_NRS_WEIGHT_LOSS:
            case Defines.TEST_NRS_DISEASE_SEVERITY:
                title = new SpannableStringBuilder(getString(R.string.tool_nrs_extended));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_nrs));
                description = new SpannableStringBuilder(getString(R.string.description_nrs));
                break;
            case Defines.TEST_GET:
                title = new SpannableStringBuilder(getString(R.string.tool_get));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_get));
                description = new SpannableStringBuilder(getString(R.string.description_get));
                break;
            case Defines.TEST_PROTEIN_NEEDS:
                title = new SpannableStringBuilder(getString(R.string.tool_requirements_extended));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_requirements));
                description = new SpannableStringBuilder(getString(R.string.description_requirements));
                break;
            // Both intake types share the same texts.
            case Defines.TEST_INTAKE:
            case Defines.TEST_INTAKE_HELP:
                // Line breaks in the resource become spaces so the title stays on one line; the
                // replacement keeps the length unchanged.
                title = new SpannableStringBuilder(getString(R.string.tool_valoration).replace("\n", " "));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_intake));
                description = new SpannableStringBuilder(getString(R.string.description_intake));
                break;
            // Covers the empty string from missing arguments and any unlisted type: the
            // description becomes a catalogue of every tool, in this order, each as a block of
            // title, subtitle and description. Titles get the accent colour and bold, subtitles
            // the accent colour only, descriptions no styling; blocks are separated by an empty
            // line and the parts within a block by one line break.
            default:
                title = new SpannableStringBuilder(getString(R.string.home_menu1));
                subTitle = new SpannableStringBuilder(getString(R.string.subtitle_tools));

                int index;
                description = new SpannableStringBuilder();
                description.append(getString(R.string.tool_nutriqol));
                // At this point the builder holds only the first title, so these offsets are
                // absolute and equal those in the TEST_NUTRIQOL branch.
                description.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The color and bold spans run from 0 to the current length, so they cover only
                // the title. The end is exclusive, so text appended afterwards stays outside them.
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), 0, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                // index records where the next part begins, and every offset from the single-type
                // branches is shifted by it. Example: if the first title were 10 characters, the
                // line break puts index at 11 and the subtitle superscript lands on [24, 25),
                // matching offset 13 in the TEST_NUTRIQOL branch.
                index = description.length();
                description.append(getString(R.string.subtitle_nutriqol));

                SuperscriptSpan spannable1 = new SuperscriptSpan();
                description.setSpan(spannable1, index + 13, index + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), index + 13, index + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colour runs from index to the current end, covering the whole subtitle but not
                // the line break appended next.
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_nutriqol));

                // A fresh instance is needed here: passing the previous span object to setSpan
                // again would move it from the subtitle to this range instead of adding a second
                // superscript.
                spannable1 = new SuperscriptSpan();
                description.setSpan(spannable1, index + 8, index + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), index + 8, index + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The double line break ends the block, leaving an empty line before the next
                // tool's title.
                description.append("\n\n");
                index = description.length();
                description.append(getString(R.string.tool_eat));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_eat));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_eat));

                description.append("\n\n");
                index = description.length();
                description.append(getString(R.string.tool_imc));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_imc));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_imc));

                spannable1 = new SuperscriptSpan();
                // The same 247 offset as the TEST_IMC branch, shifted by the start of this
                // description.
                description.setSpan(spannable1, index + 247, index + 248, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), index + 247, index + 248, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n\n");
                index = description.length();
                // Uppercased here too, so the shifted offsets 3 and 4 match the TEST_MNA branch's
                // title.
                description.append(getString(R.string.tool_mna).toUpperCase());

                spannable1 = new SuperscriptSpan();
                description.setSpan(spannable1, index + 3, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), index + 3, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Spans may overlap, so the superscript character also receives this colour and
                // the bold style.
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_mna));

                spannable1 = new SuperscriptSpan();
                description.setSpan(spannable1, index + 32, index + 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), index + 32, index + 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_mna));

                spannable1 = new SuperscriptSpan();
                description.setSpan(spannable1, index + 6, index + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new RelativeSizeSpan(0.7f), index + 6, index + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The remaining blocks carry no superscript markings, only the title and subtitle
                // styling.
                description.append("\n\n");
                index = description.length();
                description.append(getString(R.string.tool_nrs_extended));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_nrs));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_nrs));

                description.append("\n\n");
                index = description.length();
                description.append(getString(R.string.tool_get));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_get));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_get));

                description.append("\n\n");
                index = description.length();
                description.append(getString(R.string.tool_requirements_extended));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_requirements));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_requirements));

                description.append("\n\n");
                index = description.length();
                // Same newline-to-space replacement as the TEST_INTAKE branch, keeping the bold
                // title on a single line.
                description.append(getString(R.string.tool_valoration).replace("\n", " "));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.subtitle_intake));
                description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accentColor)), index, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.append("\n");
                index = description.length();
                description.append(getString(R.string.description_intake));
                break;
        }

        // Set texts fields
        TextView title_tv = (TextView) v.findViewById(R.id.tvDialogTitle);
        // Passing the SpannableStringBuilder keeps its spans, so the superscripts, colours and
        // bold show in the TextView.
        title_tv.setText(title);

        TextView sub_title_tv = (TextView) v.findViewById(R.id.tvDialogSubTitle);
        sub_title_tv.setText(subTitle);

        TextView description_tv = (TextView) v.findViewById(R.id.tvDialogText);
        description_tv.setText(description);

        // OK button
        View okButton = v.findViewById(R.id.btnOk);
        // Both buttons call cancel rather than dismiss, which runs the fragment's onCancel before
        // the dialog closes; getDialog() is non-null only while the fragment is shown as a dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // Close button
        View closeButton = v.findViewById(R.id.btnClose);
        // Behaves exactly like the OK button.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content view is set, and the
        // DialogFragment sets it only after this method returns, so the call is in time. Without
        // it a title bar would appear above the layout's own title.
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onStart() {
        // Comes after super.onStart, which shows the dialog, so the window and its attributes
        // exist.
        super.onStart();
        // Copying the current attributes first keeps every other window setting; only the width is
        // overridden.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());

        // MATCH_PARENT stretches the dialog to the full width; the height keeps whatever the
        // copied attributes held.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);
    }

}
