/*
 * First calculator screen: shows oral and enteral buttons and hands the chosen calculator type to
 * the host activity through TestsCallbacks. onAttach requires the host to implement that interface
 * and stores it until onDetach clears it; the click handler uses the stored reference.
 */
package com.telderel.nestle.nhs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.interfaces.TestsCallbacks;

public class CalculatorPreviewFragment extends HeaderedFragment {

  private TestsCallbacks mCallbacks;

  public static CalculatorPreviewFragment newInstance() {
    return new CalculatorPreviewFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set after super.onCreate, so base animation handling applies even if a different value was
    // restored.
    setRunBaseBehaviour(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // Hides the inherited return button, leaving only the two type buttons as actions.
    mBtnReturn.setVisibility(View.GONE);

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each button's tag holds the calculator type as text. A missing tag throws
        // NullPointerException, and a non-numeric one throws NumberFormatException.
        int calculatorType = Integer.valueOf(v.getTag().toString());
        // The calculator type goes to the host together with this class's fully qualified name.
        mCallbacks.showNextCalculatorStep(calculatorType, CalculatorPreviewFragment.class.getName());
      }
    };

    // Both buttons share one listener; only their tags tell them apart.
    v.findViewById(R.id.btnOral).setOnClickListener(onClickListener);
    v.findViewById(R.id.btnEnteral).setOnClickListener(onClickListener);

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();

    GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_PREVIEW_PATH);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // A host that does not implement TestsCallbacks fails at attach time with ClassCastException,
    // before any button can be tapped.
    if (!(context instanceof TestsCallbacks)) {
      throw new ClassCastException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = ((TestsCallbacks) context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
  }

  @Override
  protected int getHeaderLayout() {
    return R.layout.item_calculator_header;
  }

  @Override
  protected int getResultLayout() {
    return R.layout.item_calculator_preview;
  }

  @Override
  protected String getTestType() {
    return null;
  }
}
