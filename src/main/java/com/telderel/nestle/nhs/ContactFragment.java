/*
 * A static contact screen inflated from a layout, with no arguments or state; each time it starts,
 * it reports the contact screen path through GtmUtils.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telderel.nestle.nhs.gtm.GtmUtils;

public class ContactFragment extends BaseFragment {

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because this runs on every start, returning to this screen reports it again.
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CONTACT_PATH);
    }
}
