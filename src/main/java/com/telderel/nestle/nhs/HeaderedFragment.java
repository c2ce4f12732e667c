/*
 * Builds the common frame of every result screen. It inflates a shared layout, inserts a header
 * above the result container, and sets the title from the test type. It also shows the patient id,
 * wires optional info and return buttons, and finally inflates the subclass's result layout into
 * the container. Subclasses supply getResultLayout and getTestType and may override
 * getHeaderLayout and getBackgroundColor. All of these are called inside onCreateView, so
 * overrides may rely only on state set by onCreate. Subclasses call super.onCreateView first and
 * look up their own views in the returned tree.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderel.nestle.nhs.dialogs.InfoDialogFragment;
import com.telderel.nestle.nhs.models.Patient;

/**
 * Fragment madre para todos los fragments que muestran resultados de tests.
 */
public abstract class HeaderedFragment extends BaseFragment {

    /**
     * Receives the subclass result layout; the header goes into this container's parent at index
     * 0, so it sits above.
     */
    protected LinearLayout mLlResultContainer;
    protected ImageButton mBtnInfo;
    /**
     * Stays null when the layout has no btnReturn, so subclasses check it before replacing its
     * listener.
     */
    protected ImageButton mBtnReturn;
    private TextView mTvPatientId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Off by default; a subclass that overrides onCreate can switch it on after calling super.
        setRunBaseBehaviour(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_result, container, false);
        view.setBackgroundColor(getBackgroundColor());

        mLlResultContainer = view.findViewById(R.id.llTestResultContainer);

        int headerLayout = getHeaderLayout();
        // A negative value skips the header. The header is added as the first child of the
        // container's parent, which is cast to LinearLayout.
        if (headerLayout > -1) {
            ((LinearLayout) mLlResultContainer.getParent()).addView(getActivity().getLayoutInflater().inflate(headerLayout, null), 0);
        }

        TextView tvTestTitle = view.findViewById(R.id.tvTestTitle);
        final String type = getTestType();
        if(type != null) {
            // A type not listed here keeps the layout's own title text but still makes it visible.
            // For NUTRIQOL the character at index 8 is superscripted and shrunk to 70%; for MNA
            // the uppercased name gets the same treatment at index 3, so these strings must be
            // long enough.
            switch(type) {
                case Defines.TEST_NUTRIQOL:
                    SpannableStringBuilder builder0 = new SpannableStringBuilder(getString(R.string.tool_nutriqol));
                    builder0.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder0.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTestTitle.setText(builder0);
                    break;
                case Defines.TEST_EAT:
                    ((TextView)view.findViewById(R.id.tvTestTitle)).setText(R.string.tool_eat);
                    break;
                case Defines.TEST_MNA:
                    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.tool_mna).toUpperCase());
                    builder.setSpan(new SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(0.7f), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTestTitle.setText(builder);
                    break;
                case Defines.TEST_IMC:
                    tvTestTitle.setText(R.string.tool_imc);
                    break;
                case Defines.TEST_GET:
                    tvTestTitle.setText(R.string.tool_get);
                    break;
                case Defines.TEST_INTAKE:
                case Defines.TEST_INTAKE_HELP:
                    // Line breaks in the tool name become spaces so the title reads as one line.
                    tvTestTitle.setText(getString(R.string.tool_valoration).replace("\n", " "));
                    break;
                case Defines.TEST_PROTEIN_NEEDS:
                    tvTestTitle.setText(R.string.tool_requirements_extended);
                    break;
                case Defines.TEST_NRS:
                case Defines.TEST_NRS_WEIGHT_LOSS:
                case Defines.TEST_NRS_DISEASE_SEVERITY:
                    tvTestTitle.setText(getString(R.string.tool_nrs_extended));
                    break;
            }

            tvTestTitle.setVisibility(View.VISIBLE);
        } else {
            tvTestTitle.setText("");
            tvTestTitle.setVisibility(View.GONE);
        }

        mTvPatientId = view.findViewById(R.id.tvTestPatientId);
        // The id is read once, when the view is built.
        mTvPatientId.setText("ID: " + Patient.getInstance().patientId);

        if(view.findViewById(R.id.btnTestInfo) != null) {
            mBtnInfo = view.findViewById(R.id.btnTestInfo);
            mBtnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag lookup stops repeated taps from stacking a second info dialog; the
                    // dialog is keyed by the test type.
                    if(getActivity().getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG) == null) {
                        InfoDialogFragment ifDialog = InfoDialogFragment.newInstance(type);
                        ifDialog.show(getActivity().getSupportFragmentManager(), InfoDialogFragment.TAG);
                    }
                }
            });
        }

        if(view.findViewById(R.id.btnReturn) != null) {
            mBtnReturn = view.findViewById(R.id.btnReturn);
            // By default return goes to tools; subclasses may set another listener after this
            // method returns.
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_TOOLS);
                    }
                }
            });
        }

        // With attachToRoot true the result layout becomes part of the returned view, so
        // subclasses find its views there.
        inflater.inflate(getResultLayout(), mLlResultContainer, true);

        return view;
    }


    /**
     * A non-negative calculator type in the arguments selects the calculator header; missing
     * arguments or -1 select the test header.
     */
    protected int getHeaderLayout() {
        if (getArguments() != null && getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1) > -1) {
            return R.layout.item_calculator_header;
        } else {
            return R.layout.item_test_header;
        }
    }

    protected int getBackgroundColor() {
        return getResources().getColor(android.R.color.white);
    }

    protected abstract int getResultLayout();

    protected abstract String getTestType();
}
