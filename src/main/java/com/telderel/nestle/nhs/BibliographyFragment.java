/*
 * Inflates the references screen and fills its text views with styled string resources: single
 * characters become small superscripts, and the intake texts get a bold-italic lead-in. Most spans
 * sit at fixed character offsets into the resource strings, so they depend on the exact text; only
 * the Nutriqol text is scanned for each ® mark. onStart reports the screen view each time the
 * fragment starts.
 */
package com.telderel.nestle.nhs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.gtm.GtmUtils;

public class BibliographyFragment extends BaseFragment {

  public static BibliographyFragment newInstance() {
    return new BibliographyFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_references, container, false);

    // MNA Title
    SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.references_mna_title));
    // Superscript plus 0.7 relative size together make the single character at offset 3 a small
    // raised mark; the same pair is used at every fixed offset below. If a resource string is
    // shorter than an offset, setSpan throws IndexOutOfBoundsException.
    sb.setSpan(new SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.7f), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesMnaTitle)).setText(sb);

    //MNA Text 1
    sb = new SpannableStringBuilder(getString(R.string.references_mna_text1));
    sb.setSpan(new SuperscriptSpan(), 61, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.7f), 61, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesMnaText1)).setText(sb);

    //MNA Text 3
    sb = new SpannableStringBuilder(getString(R.string.references_mna_text3));
    sb.setSpan(new SuperscriptSpan(), 139, 140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.7f), 139, 140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new SuperscriptSpan(), 262, 263, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.7f), 262, 263, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesMnaText3)).setText(sb);

    // Nutriqol Title
    sb = new SpannableStringBuilder(getString(R.string.references_nutriqol_title));
    sb.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesNutriqolTitle)).setText(sb);

    // Nutriqol Text
    String nutriqolText = getString(R.string.references_nutriqol_text);
    SpannableStringBuilder nutriqolSb = new SpannableStringBuilder(nutriqolText);
    // Example: for text "A® B®" indexOf gives 1; the superscript span covers 1..2 while ++t leaves
    // t at 2, the size span then covers t-1..t, that is 1..2 again, and the next search from 2
    // finds 4. The loop stops when indexOf returns -1, so text with no ® gets no spans.
    int t = nutriqolText.indexOf("®");
    while (t > -1) {
      nutriqolSb.setSpan(new SuperscriptSpan(), t, ++t, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      nutriqolSb.setSpan(new RelativeSizeSpan(0.7f), t - 1, t, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      t = nutriqolText.indexOf("®", t);
    }
    ((TextView) v.findViewById(R.id.textReferencesNutriqolText)).setText(nutriqolSb);

    sb = new SpannableStringBuilder(getString(R.string.references_intake_text1));
    // Bold-italic covers characters 0 to 30, a fixed-length lead-in of this resource string; the
    // two intake texts below use their own fixed lengths, 37 and 28.
    sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesIntakeText1)).setText(sb);

    sb = new SpannableStringBuilder(getString(R.string.references_intake_text2));
    sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 37, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesIntakeText2)).setText(sb);

    sb = new SpannableStringBuilder(getString(R.string.references_intake_text3));
    sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 28, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ((TextView) v.findViewById(R.id.textReferencesIntakeText3)).setText(sb);

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();

    GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_REFERENCES_PATH);
  }
}
