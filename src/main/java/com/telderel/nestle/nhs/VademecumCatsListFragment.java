/*
 * Shows the vademecum categories as a vertical list and opens the product list for the category
 * the user taps. onActivityCreated starts the categories loader, and onLoadFinished copies every
 * non-null vademecum_cat1 value into a list. It then builds a new adapter for each load and
 * applies any held scroll state. That state lives in mLayoutManagerSavedState: it is filled from
 * the saved bundle or just before navigating away, and restoreScrollPosition consumes it once. The
 * adapter also receives mSearchClick, which opens VademecumSearchActivity.
 */
package com.telderel.nestle.nhs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telderel.nestle.nhs.adapters.VademecumCatsAdapter;
import com.telderel.nestle.nhs.classes.SimpleDividerItemDecoration;
import com.telderel.nestle.nhs.classes.SnappingLinearLayoutManager;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;

import java.util.ArrayList;
import java.util.List;

public class VademecumCatsListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // Strings
    private static final String SAVED_LAYOUT_MANAGER =
            VademecumCatsListFragment.class.getSimpleName() + ".layout-manager-state";

    // Views
    private RecyclerView mRecyclerView;

    // Loaders
    private static final int VADEMECUM_CATEGORIES_LOADER = 300;

    // Extras
    private Parcelable mLayoutManagerSavedState;


    /**
     * Needs no arguments, because the list always loads every category.
     */
    public static VademecumCatsListFragment newInstance() {

        return new VademecumCatsListFragment();

    }

    public VademecumCatsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The recycler gets no adapter here, so it stays empty until onLoadFinished attaches one built
     * from the loaded categories.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_test, container, false);

        // Initialize views
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvTest);

        // Layout manager
        RecyclerView.LayoutManager layoutManager = new SnappingLinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        // Recycler view options
        mRecyclerView.setHasFixedSize(true);
        // With no item animator, swapping in a new adapter redraws the rows at once.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        // Restore state
        if (savedInstanceState != null) {

            // The state is only held here and not applied, because the list has no items yet;
            // restoreScrollPosition applies it after the loader delivers and the adapter is set.
            mLayoutManagerSavedState = savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER);

        }

        return rootView;

    }

    /**
     * restartLoader drops any earlier loader with this id and queries again, so each activity
     * creation reads the categories fresh instead of reusing an old cursor.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Initialize loaders
        getLoaderManager().restartLoader(VADEMECUM_CATEGORIES_LOADER, null, this);

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {

        super.onStart();

        // Track the screen view
        GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_VADEMECUM_CATEGORIES_PATH);

    }

    /**
     * Asks for every row and column of the categories URI with no selection or sort order, so rows
     * come in the order the provider returns them. Any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {

            // Vademecum categories loader
            case VADEMECUM_CATEGORIES_LOADER:

                return new CursorLoader(getActivity(),
                        NhsContract.VademecumCatsEntry.CONTENT_URI,
                        null,
                        null,
                        null,
                        null
                );

        }

        return null;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {

            // Vademecum categories loader
            case VADEMECUM_CATEGORIES_LOADER:

                // Rows whose vademecum_cat1 is null are skipped and duplicates are kept as they
                // come. For example, rows "A", null, "A", "B" give [A, A, B].
                List<String> categories = new ArrayList<String>();
                // On an empty or null cursor the loop never runs, and the adapter gets an empty
                // list.
                if (data != null && data.moveToFirst())
                    do {
                        if (!data.isNull(data.getColumnIndex("vademecum_cat1")))
                            categories.add(data.getString(data.getColumnIndex("vademecum_cat1")));
                    } while (data.moveToNext());

                // A fresh adapter is built for each load, so a reload replaces the previous items
                // completely. The adapter holds copied strings, not the cursor.
                VademecumCatsAdapter adapter =
                        new VademecumCatsAdapter(getContext(), new VademecumCatsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, String category) {

                                // Taps only navigate when MainActivity hosts the fragment; under
                                // any other activity they do nothing. The scroll state is saved
                                // into the field because the view is rebuilt on return, and the
                                // field carries the position across.
                                if (getActivity() instanceof MainActivity) {

                                    // Save the scroll position
                                    mLayoutManagerSavedState = mRecyclerView.getLayoutManager().onSaveInstanceState();

                                    // Load the products list
                                    Bundle bundle = new Bundle();
                                    // VademecumProdsListFragment reads this key in onCreate to
                                    // filter its products by the tapped category.
                                    bundle.putString(VademecumProdsListFragment.BUNDLE_CATEGORY_1, category);
                                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_VADEMECUM_PRODS_LIST, bundle);

                                }

                            }
                        }, mSearchClick, categories);
                // The held scroll state is applied only after the adapter is set, so the restored
                // position refers to the loaded items.
                mRecyclerView.setAdapter(adapter);

                // Restore the scroll position
                restoreScrollPosition();

                break;

        }

    }

    /**
     * Nothing needs releasing here, because the adapter keeps only strings copied out of the
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch (loader.getId()) {

            // Vademecum categories loader
            case VADEMECUM_CATEGORIES_LOADER:

                break;

        }

    }

    /**
     * Stores the current layout state under SAVED_LAYOUT_MANAGER, where onCreateView reads it back
     * after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save the scroll position
        outState.putParcelable(SAVED_LAYOUT_MANAGER, mRecyclerView.getLayoutManager().onSaveInstanceState());

        super.onSaveInstanceState(outState);

    }

    /**
     * Clears the field after applying it, so later reloads keep the user's current position
     * instead of jumping back to an old one.
     */
    private void restoreScrollPosition() {

        // Restore the scroll position
        if (mLayoutManagerSavedState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mLayoutManagerSavedState);
            mLayoutManagerSavedState = null;
        }

    }

    /**
     * Opens the search screen with a fade-in, while R.anim.hold is used as the exit animation for
     * the current screen.
     */
    private View.OnClickListener mSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intentSearch = new Intent(getActivity(), VademecumSearchActivity.class);
            startActivity(intentSearch);
            getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.hold);

        }
    };

}
