/*
 * Shows the tools menu. Each tool button carries a fragment-type int as its tag, and a single
 * shared listener reads that tag. It opens the tool through MainActivity.showFragment when the
 * Patient singleton is complete, and otherwise opens the patient form with the tool id forwarded.
 * Check icons show each test's completion as reported by the host's TestsCallbacks. The host must
 * implement TestsCallbacks; onAttach enforces this, and it must be in place before onCreateView
 * calls setButtonsState.
 */
package com.telderel.nestle.nhs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.telderel.nestle.nhs.dialogs.InfoDialogFragment;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.interfaces.TestsCallbacks;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.utils.UiUtil;

public class ToolsFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; setButtonsState and the email
     * listener call it, so they need the fragment attached.
     */
    private TestsCallbacks mCallbacks;
    private Button mBtnToolEat,
            mBtnToolImc,
            mBtnToolNrs,
            mBtnToolNutriqol,
            mBtnToolVal,
            mBtnToolGet,
            mBtnToolReqs,
            mBtnToolMna;


    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tools, container, false);
        // Checking the tag first keeps repeated taps from stacking a second info dialog; TESTS_ALL
        // requests the info for every test.
        v.findViewById(R.id.btnToolsInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG) == null) {
                    InfoDialogFragment.newInstance(Defines.TESTS_ALL).show(getActivity().getSupportFragmentManager(), InfoDialogFragment.TAG);
                }
            }
        });
        //onClicks
        View.OnClickListener ocToolsClicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With patient data complete, the tool opens directly. Otherwise the patient form
                // opens, carrying the tool's id under BUNDLE_NEXT_FRAGMENT.
                if (Patient.getInstance().isDone()) {
                    ((MainActivity) getActivity()).showFragment(false, (int) v.getTag());
                } else {
                    Bundle args = new Bundle();
                    // Reads back the Integer stored with setTag; the cast unboxes it, so every
                    // button that shares this listener must carry an int tag.
                    args.putInt(PatientFormFragment.BUNDLE_NEXT_FRAGMENT, (int) v.getTag());
                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_PATIENT, args);
                }
            }
        };

        mBtnToolNutriqol = (Button) v.findViewById(R.id.btnToolNutriqol);
        SpannableStringBuilder nutriqolStrSpan = new SpannableStringBuilder(getString(R.string.tool_nutriqol));
        // Covers exactly one character, index 8 (end 9 is exclusive), raised and drawn at 70%
        // size; the string resource must have at least 9 characters, or setSpan throws
        // IndexOutOfBoundsException.
        nutriqolStrSpan.setSpan(new SuperscriptSpan(), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nutriqolStrSpan.setSpan(new RelativeSizeSpan(0.7f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBtnToolNutriqol.setText(nutriqolStrSpan);
        // The tag points to the instructions fragment, so this tool opens there rather than on the
        // test itself.
        mBtnToolNutriqol.setTag(Defines.FRAGMENT_TYPE_TOOL_NUTRIQOL_INSTRUCTIONS);
        mBtnToolNutriqol.setOnClickListener(ocToolsClicks);
        mBtnToolEat = (Button) v.findViewById(R.id.btnToolEat);

        // The tag, not the button id, decides what opens; for example btnToolReqs opens
        // FRAGMENT_TYPE_TOOL_PROTEIN_NEEDS and btnToolVal opens FRAGMENT_TYPE_TOOL_INTAKE_PREVIEW.
        mBtnToolEat.setTag(Defines.FRAGMENT_TYPE_TOOL_EAT);
        mBtnToolEat.setOnClickListener(ocToolsClicks);
        mBtnToolImc = (Button) v.findViewById(R.id.btnToolImc);
        mBtnToolImc.setTag(Defines.FRAGMENT_TYPE_TOOL_IMC);
        mBtnToolImc.setOnClickListener(ocToolsClicks);

        mBtnToolNrs = (Button) v.findViewById(R.id.btnToolNrs);
        mBtnToolNrs.setTag(Defines.FRAGMENT_TYPE_TOOL_NRS);
        mBtnToolNrs.setOnClickListener(ocToolsClicks);
        mBtnToolMna = (Button) v.findViewById(R.id.btnToolMna);
        SpannableStringBuilder mnaSpannedString = new SpannableStringBuilder(getString(R.string.tool_mna));
        // Same styling as above, applied to index 3 only; the string needs at least 4 characters.
        mnaSpannedString.setSpan(new SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mnaSpannedString.setSpan(new RelativeSizeSpan(0.7f), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBtnToolMna.setText(mnaSpannedString);
        mBtnToolMna.setTag(Defines.FRAGMENT_TYPE_TOOL_MNA);
        mBtnToolMna.setOnClickListener(ocToolsClicks);

        mBtnToolGet = (Button) v.findViewById(R.id.btnToolGet);
        mBtnToolGet.setTag(Defines.FRAGMENT_TYPE_TOOL_GET);
        mBtnToolGet.setOnClickListener(ocToolsClicks);

        mBtnToolReqs = (Button) v.findViewById(R.id.btnToolReqs);
        mBtnToolReqs.setTag(Defines.FRAGMENT_TYPE_TOOL_PROTEIN_NEEDS);
        mBtnToolReqs.setOnClickListener(ocToolsClicks);

        mBtnToolVal = (Button) v.findViewById(R.id.btnToolVal);
        mBtnToolVal.setTag(Defines.FRAGMENT_TYPE_TOOL_INTAKE_PREVIEW);
        mBtnToolVal.setOnClickListener(ocToolsClicks);

        v.findViewById(R.id.btnSendEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the email screen only when the host reports at least one finished test and
                // is a MainActivity; otherwise the tap does nothing.
                if (mCallbacks.someTestDone() && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_EMAIL);
                }
            }
        });
        // Runs after every button is assigned, so each one gets its icon; mCallbacks is already
        // set, because onAttach comes before onCreateView.
        setButtonsState();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pushed on every start, including a return to this screen.
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_MENU_TESTS_PATH);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TestsCallbacks) {
            mCallbacks = (TestsCallbacks) context;
        } else {
            // Thrown during attach, so a host without TestsCallbacks fails at once rather than on
            // the first callback.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        mCallbacks = null;
    }

    private void setButtonState(final Button button, boolean done) {
        // The buttons are null until onCreateView has run, so calls made before then change no
        // icon.
        if (button == null) {
            return;
        }
        if (done) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
            // Scaling waits until the first pre-draw after layout; the listener removes itself
            // first, so each call scales the drawables once, by a factor of 0.68.
            button.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    button.getViewTreeObserver().removeOnPreDrawListener(this);
                    UiUtil.scaleButtonDrawables(button, 0.68);
                    return true;
                }
            });
        } else {
            // The not-done icon is set without any scaling.
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }
    }

    /**
     * Reads each of the eight tests' completion from mCallbacks and updates the matching button's
     * icon; it needs an attached fragment, since mCallbacks is null after onDetach.
     */
    public void setButtonsState() {
        setButtonState(mBtnToolNutriqol, mCallbacks.isTestDone(Defines.TEST_NUTRIQOL));
        setButtonState(mBtnToolEat, mCallbacks.isTestDone(Defines.TEST_EAT));
        setButtonState(mBtnToolImc, mCallbacks.isTestDone(Defines.TEST_IMC));
        setButtonState(mBtnToolNrs, mCallbacks.isTestDone(Defines.TEST_NRS));
        setButtonState(mBtnToolMna, mCallbacks.isTestDone(Defines.TEST_MNA));
        setButtonState(mBtnToolGet, mCallbacks.isTestDone(Defines.TEST_GET));
        setButtonState(mBtnToolReqs, mCallbacks.isTestDone(Defines.TEST_PROTEIN_NEEDS));
        setButtonState(mBtnToolVal, mCallbacks.isTestDone(Defines.TEST_INTAKE));
    }
}
