/*
 * Shows the NutriQoL instructions. The title is built from a string resource with a superscript,
 * reduced-size character at a fixed offset, and the return button, when the layout has one, opens
 * the NutriQoL test.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.gtm.GtmUtils;

/**
 * Fragment de instrucciones sobre test NUTRIQOL
 */
public class NutriqolInstructionsFragment extends HeaderedFragment {

    /**
     * Explicit empty public constructor.
     */
    public NutriqolInstructionsFragment() {
    }

    /**
     * Static factory for a new fragment.
     */
    @SuppressWarnings("unused")
    public static NutriqolInstructionsFragment newInstance() {
        return new NutriqolInstructionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String titleInstructions = getString(R.string.nutriqol_instructions_title);
        SpannableStringBuilder builder = new SpannableStringBuilder(titleInstructions);

        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        // Both spans cover only the character at index 51, since the end index is exclusive. The
        // offset is tied to the text of nutriqol_instructions_title: the string must be at least
        // 52 characters long or setSpan throws, and editing the text means checking this index.
        builder.setSpan(superscriptSpan, 51, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A factor of 0.7f draws the superscript character at 70 percent of the normal text size.
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
        builder.setSpan(relativeSizeSpan, 51, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The title view is found in the fragment's root view, not in mLlResultContainer.
        TextView tvTitle = (TextView) view.findViewById(R.id.nutriqol_instructions_title);
        tvTitle.setText(builder);

        // The layout may lack a return button. When present, it opens the NutriQoL test.
        if (mBtnReturn != null)
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOL_NUTRIQOL);
                    }
                }
            });

        return view;
    }

    /**
     * Registra el inicio de la pantalla con Google Tag Manager.
     */
    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_NUTRIQOL_INSTRUCTIONS_PATH);
    }

    @Override
    protected int getResultLayout() {
        // Instructions layout shown by HeaderedFragment for this screen.
        return R.layout.item_instructions_nutriqol;
    }

    @Override
    protected String getTestType() {
        // Test key that HeaderedFragment receives for this screen.
        return Defines.TEST_NUTRIQOL;
    }

}
