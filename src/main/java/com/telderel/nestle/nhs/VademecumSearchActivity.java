/*
 * Runs the product search screen: a toolbar with back and clear buttons and a search field, above
 * a frame that first holds VademecumProdsListFragment. Each text change is turned into a LIKE
 * pattern and passed to that fragment, and an empty field stops its search. Tapping a result
 * replaces the list with the PDF fragment on the back stack. A back-stack listener swaps the
 * search field for the logo while that entry exists. Back pops that entry before the activity
 * finishes.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class VademecumSearchActivity extends BaseActivity {

    // Views
    private ImageView mIvLogo;
    private ImageButton mBtnBack;
    private EditText mEtSearch;
    private ImageButton mBtnClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the main layout
        setContentView(R.layout.activity_vademecum_search);

        // Initialize the main ActionBar
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        // The toolbar shows no title or home button; the layout's own back button handles
        // navigation instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Initialize views
        mIvLogo = (ImageView) findViewById(R.id.ivHeaderLogo);
        mBtnBack = (ImageButton) findViewById(R.id.btnHeaderBack);
        // Routing through onBackPressed means the button first returns from a PDF to the list, and
        // only then closes the screen.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Simulate default back pressed
                onBackPressed();

            }
        });
        mBtnClear = (ImageButton) findViewById(R.id.btnHeaderClear);
        // Setting empty text fires onTextChanged with an empty value, which hides this button and
        // stops the search.
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clear edit text
                mEtSearch.setText("");

            }
        });
        mEtSearch = (EditText) findViewById(R.id.etSearch);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text changes only reach the list fragment while it is in the frame; while the
                // PDF fragment shows there, they are ignored.
                if (getSupportFragmentManager().findFragmentById(R.id.vademecumFrame) != null
                        && getSupportFragmentManager().findFragmentById(R.id.vademecumFrame)
                        instanceof VademecumProdsListFragment) {

                    VademecumProdsListFragment fragmentVademecumProds =
                            (VademecumProdsListFragment) getSupportFragmentManager().findFragmentById(R.id.vademecumFrame);

                    // Example: "  soy milk " trims to "soy milk" and becomes "%soy%milk%", which
                    // matches names containing "soy" followed somewhere by "milk".
                    if (!TextUtils.isEmpty(s)) {

                        // Show the clear button
                        mBtnClear.setVisibility(View.VISIBLE);

                        // Start the search
                        fragmentVademecumProds.startSearch("%" + s.toString().trim().replace(" ", "%") + "%");

                    } else {

                        // INVISIBLE rather than GONE keeps the button's space, so the search field
                        // does not shift.
                        mBtnClear.setVisibility(View.INVISIBLE);

                        // Stop the search and show the default view
                        fragmentVademecumProds.stopSearch();

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Init the main Vademecum fragment products (if it is not exists)
        if (getSupportFragmentManager().findFragmentById(R.id.vademecumFrame) == null) {

            // The list fragment is only added on first creation; after recreation the fragment
            // manager restores the existing one. executePendingTransactions makes it findable at
            // once through findFragmentById.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            VademecumProdsListFragment fragmentVademecumProds = VademecumProdsListFragment.newInstance(null);
            transaction.add(R.id.vademecumFrame, fragmentVademecumProds);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();

        }

        // Add a listener to the back stack changes
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // A non-empty back stack means the PDF fragment is showing, so the search field
                // and clear button are hidden. Returning to the list shows the field again, with
                // the clear button only when text remains.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    // Show the logo
                    mIvLogo.setVisibility(View.VISIBLE);
                    mEtSearch.setVisibility(View.GONE);
                    mBtnClear.setVisibility(View.INVISIBLE);

                } else {

                    // Hide the logo
                    mIvLogo.setVisibility(View.GONE);
                    mEtSearch.setVisibility(View.VISIBLE);
                    mBtnClear.setVisibility(!TextUtils.isEmpty(mEtSearch.getText()) ? View.VISIBLE : View.INVISIBLE);

                }

            }
        });

    }

    @Override
    public void onBackPressed() {

        // popBackStackImmediate goes back from the PDF to the list synchronously. With nothing to
        // pop, the keyboard is hidden and the activity ends with a fade-out.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            // Go back one step in the navigation
            getSupportFragmentManager().popBackStackImmediate();

        } else {

            // Close the keyboard and exit
            hideSoftKeyboard();
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);

        }

    }

    /**
     * replace plus addToBackStack lets back return to the list. The list fragment's view is
     * rebuilt on return, and its held scroll state is applied after it reloads. The four
     * animations cover entering, leaving, and the reverse on pop.
     */
    public void showProductFragment(Bundle bundle) {

        // Hide the keyboard
        hideSoftKeyboard();

        // Show PDF product fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);
        VademecumProdPdfFragment fragmentVademecumProduct = VademecumProdPdfFragment.newInstance(bundle);
        transaction.replace(R.id.vademecumFrame, fragmentVademecumProduct, VademecumProdPdfFragment.class.getName());
        transaction.addToBackStack(VademecumProdPdfFragment.class.getName());
        transaction.commit();
        // Running the transaction at once changes the back stack immediately, which triggers the
        // listener that hides the search field.
        getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Called from VademecumProdsListFragment.onStart, so the keyboard opens each time the list
     * starts in this activity.
     */
    public void setSearchFocus() {

        // Set focus to the search edit text
        showSoftKeyboard(mEtSearch);

    }

}
