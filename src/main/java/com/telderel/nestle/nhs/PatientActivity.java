/*
 * Hosts the patient form and reports back to its caller how the screen was left. On first creation
 * it adds the form fragment. A cursor loader over the patient table keeps the shared Patient
 * singleton and the form in step with stored data, and shows the New button only when a patient
 * row exists. Leaving returns RESULT_OK when setFinishResult marked a save, RESULT_OK with a NEW
 * extra when the user confirms starting over, and RESULT_CANCELED otherwise.
 */
package com.telderel.nestle.nhs;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.models.Patient;

public class PatientActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final int PATIENT_LOADER_ID = 0;

    private ImageButton mBtnNew;
    private ImageButton mBtnBack;
    /**
     * Set only through setFinishResult and read when back leaves the activity. It starts false on
     * every onCreate.
     */
    private boolean mSaveResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient);
        mSaveResult = false;

        setSupportActionBar((Toolbar) findViewById(R.id.mainToolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        mBtnBack = (ImageButton) findViewById(R.id.btnHeaderBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //New button
        mBtnNew = (ImageButton) findViewById(R.id.btnHeaderNew);
        mBtnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PatientActivity.this,
                        R.style.AppCompatAlertDialogStyle);
                alertBuilder.setTitle(R.string.home_alert_title);
                alertBuilder.setMessage(R.string.home_alert_text);

                alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Return to the caller with the NEW flag set
                        Intent i = new Intent();
                        i.putExtra("NEW", true);
                        setResult(RESULT_OK, i);
                        finish();
                        // Zero for the enter animation leaves the screen beneath unanimated while
                        // this one slides out downwards.
                        overridePendingTransition(0, R.anim.slide_out_bottom);
                    }
                });

                alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Not cancelable, so the dialog closes only through OK or Cancel.
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }
        });
        // Hidden until the patient loader finds a stored row.
        mBtnNew.setVisibility(View.GONE);

        // On recreation the fragment manager restores the existing form, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentPatientFrame, PatientFormFragment.newInstance(), PatientFormFragment.class.getName());
            transaction.commit();
        }

        // initLoader reuses an existing loader with this id across recreation, so a rotation does
        // not rerun the query.
        getSupportLoaderManager().initLoader(PATIENT_LOADER_ID, null, this);
    }

    @Override
    public void onBackPressed() {
        // A pushed fragment is popped first, so the activity finishes only once the back stack is
        // empty, and the result flag is read only then.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            if (mSaveResult) {
                setResult(RESULT_OK, new Intent());
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            overridePendingTransition(0, R.anim.slide_out_bottom);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case PATIENT_LOADER_ID:
                return new CursorLoader(this, NhsContract.PatientEntry.CONTENT_URI, null, null, null, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case PATIENT_LOADER_ID: //Patient data load finished
                // No rows clears the singleton. Otherwise the cursor is left on its first row when
                // handed to changedData and to setValues, which runs only when changedData reports
                // a difference.
                if (data == null || data.getCount() <= 0 || !data.moveToFirst()) {
                    Patient.getInstance().reset();
                    mBtnNew.setVisibility(View.GONE);
                } else {
                    //Set patient values
                    if (Patient.getInstance().changedData(data)) {
                        Patient.getInstance().setValues(data);
                    }
                    mBtnNew.setVisibility(View.VISIBLE);
                }

                // The form is refreshed only when it is the fragment currently in the frame. Any
                // other fragment shown there is left alone.
                if (getSupportFragmentManager().findFragmentById(R.id.contentPatientFrame) != null &&
                        getSupportFragmentManager().findFragmentById(R.id.contentPatientFrame) instanceof PatientFormFragment) {
                    ((PatientFormFragment) getSupportFragmentManager().findFragmentById(R.id.contentPatientFrame))
                            .setValues(Patient.getInstance());
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case PATIENT_LOADER_ID:
                break;
        }
    }

    /**
     * If the back stack is not empty, this only pops it, and the flag stays set for the later back
     * press that finishes the activity.
     */
    public void setFinishResult(boolean saveResult) {
        mSaveResult = saveResult;
        onBackPressed();
    }

    public void setBackButtonIcon(boolean back) {
        // true shows the back arrow drawable and false shows the cross.
        if (back) {
            mBtnBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.back));
        } else {
            mBtnBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cross));
        }
    }
}
