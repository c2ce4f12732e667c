/*
 * For this screen, onCreate turns on the base behaviour flag, onCreateView hides the return button
 * and wires the start button, and onStart pushes an open-screen event through GtmUtils. The start
 * click acts only when the host is a MainActivity; otherwise it does nothing.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telderel.nestle.nhs.gtm.GtmUtils;

/**
 * Start screen for the NRS intake test. The button opens the intake preview and passes this test
 * type along.
 */
public class NrsIntakeFragment extends HeaderedFragment
{
    public static NrsIntakeFragment newInstance()
    {
        return new NrsIntakeFragment();
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setRunBaseBehaviour( true );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        View v = super.onCreateView( inflater, container, savedInstanceState );

        mBtnReturn.setVisibility( View.GONE );

        v.findViewById( R.id.btnStart )
                .setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v )
                    {
                        if ( getActivity() instanceof MainActivity ) {
                            Bundle bundle = new Bundle();
                            // getTestType is read at click time, so the bundle always carries
                            // whatever type this fragment reports, under the key
                            // IntakePreviewFragment defines.
                            bundle.putString( IntakePreviewFragment.BUNDLE_CURRENT_TEST, getTestType() );

                            ( ( MainActivity ) getActivity() ).showFragment( false, Defines.FRAGMENT_TYPE_TOOL_INTAKE_PREVIEW,
                                    bundle );
                        }
                    }
                } );

        return v;
    }

    @Override
    protected int getBackgroundColor()
    {
        return getResources()
                       .getColor( android.R.color.transparent );
    }

    @Override
    public void onStart()
    {
        super.onStart();

        GtmUtils.pushOpenScreenEvent( getContext(), Defines.GA_SCREEN_NRS_INTAKE_PATH );
    }

    @Override
    protected int getResultLayout()
    {
        return R.layout.item_result_nrs_intake;
    }

    @Override
    protected String getTestType()
    {
        // The same value is both sent to the preview screen on start and returned to the base
        // class.
        return Defines.TEST_NRS;
    }
}
