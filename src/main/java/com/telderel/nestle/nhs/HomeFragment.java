/*
 * Home menu that routes through MainActivity.showFragment to tools, algorithms or the vademecum.
 * The geriatric button starts disabled and has no click listener. Tools, algorithms and geriatric
 * are disabled while the patient is not yet fetched; setButtonsEnabled lets outside code switch
 * those three later and does nothing before the view exists.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;

public class HomeFragment extends BaseFragment {

    private ImageButton mBtnTools;
    private ImageButton mBtnAlgorithms;
    private ImageButton mBtnGeriatric;
    private ImageButton mBtnVademecum;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Superscripts and shrinks to 70% the single characters at indices 8 and 37 of the intro
        // text, so the string must be at least 38 characters long.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.home_submenu1));
        builder.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new SuperscriptSpan(), 37, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.7f), 37, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)view.findViewById(R.id.tvHome1Text)).setText(builder);

        // Disabled here, but setButtonsEnabled(true) enables it together with the other two.
        view.findViewById(R.id.btnGeriatric).setEnabled(false);

        mBtnTools = view.findViewById(R.id.btnTools);
        mBtnTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOLS);
                }
            }
        });

        mBtnAlgorithms = view.findViewById(R.id.btnAlgorithms);
        mBtnAlgorithms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof MainActivity) {
                    // Algorithms need a completed patient. Otherwise the patient form opens and is
                    // told to go to the calculator preview next.
                    if(Patient.getInstance().isDone()) {
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_CALCULATOR_PREVIEW);
                    } else {
                        Bundle args = new Bundle();
                        args.putInt(PatientFormFragment.BUNDLE_NEXT_FRAGMENT, Defines.FRAGMENT_TYPE_CALCULATOR_PREVIEW);
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_PATIENT, args);
                    }
                }
            }
        });

        mBtnGeriatric = view.findViewById(R.id.btnGeriatric);

        mBtnVademecum = view.findViewById(R.id.btnVademecum);
        mBtnVademecum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_VADEMECUM_LIST);
                }
            }
        });

        // Only ever disables here; re-enabling is left to setButtonsEnabled being called from
        // outside.
        if(!Patient.getInstance().isFetched()) {
            setButtonsEnabled(false);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_HOME_PATH);
    }

    /**
     * Does nothing until onCreateView has assigned the buttons; the vademecum button is never
     * affected.
     */
    public void setButtonsEnabled(boolean enabled) {
        if(mBtnTools != null && mBtnAlgorithms != null && mBtnGeriatric != null) {
            mBtnTools.setEnabled(enabled);
            mBtnAlgorithms.setEnabled(enabled);
            mBtnGeriatric.setEnabled(enabled);
        }
    }
}
