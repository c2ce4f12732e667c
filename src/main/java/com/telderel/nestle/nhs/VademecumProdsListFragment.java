/*
 * Lists products from the products provider, either for one category given in the arguments or for
 * a name pattern given through startSearch. The loader query always filters on main = 1 and adds a
 * category filter, a LIKE filter, or both, depending on mCat1 and mQuerySearch. onLoadFinished
 * turns the cursor into ProductList items, inserting a header item per subcategory when browsing a
 * category without a search. Taps open the PDF through MainActivity or VademecumSearchActivity,
 * whichever hosts the fragment. The scroll state is held in mLayoutManagerSavedState and applied
 * once after each load.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telderel.nestle.nhs.adapters.VademecumProdsAdapter;
import com.telderel.nestle.nhs.classes.SimpleDividerItemDecoration;
import com.telderel.nestle.nhs.classes.SnappingLinearLayoutManager;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.ProductList;

import java.util.ArrayList;
import java.util.List;

public class VademecumProdsListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // Strings
    private static final String SAVED_LAYOUT_MANAGER =
            VademecumProdsListFragment.class.getSimpleName() + ".layout-manager-state";
    /**
     * Argument key for the category to list. VademecumCatsListFragment sets it, and onCreate reads
     * it into mCat1.
     */
    public static final String BUNDLE_CATEGORY_1 = VademecumProdsListFragment.class.getName() + ".CATEGORY_1";

    // Views
    private RecyclerView mRecyclerView;

    // Adapters
    private VademecumProdsAdapter mAdapter;

    // Loaders
    private static final int VADEMECUM_PRODUCTS_LOADER = 301;

    // Extras
    private String mQuerySearch;
    /**
     * Null when no category argument was given, as in VademecumSearchActivity. In that case
     * products appear only after a search term arrives.
     */
    private String mCat1;
    /**
     * Scroll state waiting to be applied after the next load. It is set from the saved bundle or
     * just before opening a product.
     */
    private Parcelable mLayoutManagerSavedState;


    /**
     * Null args leave the fragment without a category, which puts it in search-only use.
     */
    public static VademecumProdsListFragment newInstance(Bundle args) {

        VademecumProdsListFragment fragment = new VademecumProdsListFragment();
        if (args != null) {

            fragment.setArguments(args);

        }

        return fragment;

    }

    public VademecumProdsListFragment() {
        // Required empty public constructor
    }

    /**
     * mQuerySearch starts as "" rather than null, because startSearch calls equals on it and the
     * query building checks it with isEmpty.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize variables
        mQuerySearch = "";
        mCat1 = null;

        if (getArguments() != null)
            mCat1 = getArguments().getString(BUNDLE_CATEGORY_1, null);

    }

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
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created once per view and kept. Each load and stopSearch only swap its
        // data through changeData.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Adapter
        mAdapter = new VademecumProdsAdapter(getContext(), new VademecumProdsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductList product) {

                // Header rows and other null products are ignored. The tap is routed by host:
                // MainActivity shows the product screen, while VademecumSearchActivity replaces
                // the list with the PDF fragment. In both cases the scroll state is saved first.
                if (getActivity() instanceof MainActivity && product != null) {

                    // Save the scroll position
                    mLayoutManagerSavedState = mRecyclerView.getLayoutManager().onSaveInstanceState();

                    // Show the product
                    Bundle bundle = new Bundle();
                    // VademecumProdPdfFragment reads the product from this key in onCreate.
                    bundle.putParcelable(VademecumProdPdfFragment.BUNDLE_PRODUCT, product);
                    ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_VADEMECUM_PROD, bundle);

                }
                else if (getActivity() instanceof VademecumSearchActivity && product != null) {

                    // Save the scroll position
                    mLayoutManagerSavedState = mRecyclerView.getLayoutManager().onSaveInstanceState();

                    // Show the product PDF
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(VademecumProdPdfFragment.BUNDLE_PRODUCT, product);
                    ((VademecumSearchActivity) getActivity()).showProductFragment(bundle);

                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Restore state
        if (savedInstanceState != null) {

            mLayoutManagerSavedState = savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER);

        }

        return rootView;

    }

    /**
     * With neither a category nor a search term, no loader starts and the list stays empty. That
     * is the starting state inside VademecumSearchActivity until the user types.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Initialize loaders
        if (!TextUtils.isEmpty(mCat1) || !TextUtils.isEmpty(mQuerySearch))
            getLoaderManager().restartLoader(VADEMECUM_PRODUCTS_LOADER, null, this);

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {

        // Each start reports the screen view and, when hosted by the search activity, asks it to
        // focus the search field and show the keyboard.
        super.onStart();

        // Track the screen view
        String gtmPath = Defines.GA_SCREEN_VADEMECUM_PRODUCTS_PATH;
        // For category "Foo", the reported path ends in "/foo". In search mode only the base path
        // is sent.
        if (!TextUtils.isEmpty(mCat1))
            gtmPath += "/" + mCat1.toLowerCase();
        GtmUtils.pushOpenScreenEvent(getContext(), gtmPath);

        // Set focus on the search
        if (getActivity() instanceof VademecumSearchActivity)
            ((VademecumSearchActivity) getActivity()).setSearchFocus();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {

            // Vademecum products loader
            case VADEMECUM_PRODUCTS_LOADER:

                // Selection
                List<String> selectionArgs = new ArrayList<String>();
                // Arguments are added in the same order as their placeholders in the selection:
                // category first, then search pattern.
                if (!TextUtils.isEmpty(mCat1))
                    selectionArgs.add(mCat1);
                if (!TextUtils.isEmpty(mQuerySearch))
                    selectionArgs.add(mQuerySearch);
                // Example: with category "X" and no search, the selection is "main = 1 AND
                // vademecum_cat1 = ?" with args [X]. With both set, the args are [X, the pattern].
                String selection = String.format(
                        "main = 1 %1$s%2$s",
                        TextUtils.isEmpty(mCat1) ? "" : "AND vademecum_cat1 = ?",
                        TextUtils.isEmpty(mQuerySearch) ? "" : "AND name LIKE ?"
                );

                // Sort order
                String sortOrder = String.format(
                        "%1$s%2$s ASC",
                        TextUtils.isEmpty(mCat1) ? "" : "vademecum_cat2 ASC, ",
                        "name"
                );

                // With no filters added, the selection args are passed as null, since the
                // selection then has no placeholders.
                return new CursorLoader(getActivity(),
                        NhsContract.ProductEntry.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs.size() > 0 ? selectionArgs.toArray(new String[selectionArgs.size()]) : null,
                        sortOrder
                );

        }

        return null;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {

            // Vademecum products loader
            case VADEMECUM_PRODUCTS_LOADER:

                // Create the list and load all products
                List<ProductList> products = new ArrayList<ProductList>();
                // A null or empty cursor skips the loop, so changeData receives an empty list.
                if (data != null && data.moveToFirst())
                    do {

                        // Header items carry id -1 and the subcategory as their name, with no pdf.
                        // Whether an existing header is found by contains depends on
                        // ProductList.equals. Example: rows (S1,P1), (S1,P2), (S2,P3) give S1, P1,
                        // P2, S2, P3 when equal headers match.
                        if (TextUtils.isEmpty(mQuerySearch) && !TextUtils.isEmpty(mCat1)) {

                            // Add a header item for each subcategory
                            ProductList category = new ProductList(-1l,
                                    data.getString(data.getColumnIndex("vademecum_cat2")),
                                    null, null);
                            if (!products.contains(category))
                                products.add(category);

                        }

                        // Each row becomes an item built from _id, name, pdf and pack_unit. The
                        // list is then handed to the adapter, and the held scroll position is
                        // applied.
                        ProductList product = new ProductList(data.getLong(data.getColumnIndex("_id")),
                                data.getString(data.getColumnIndex("name")),
                                data.getString(data.getColumnIndex("pdf")),
                                data.getString(data.getColumnIndex("pack_unit")));
                        products.add(product);

                    } while (data.moveToNext());

                // Load the products
                mAdapter.changeData(products);

                // Restore the scroll position
                restoreScrollPosition();

                break;

        }

    }

    /**
     * Nothing is released, since the adapter receives ProductList items copied from the cursor
     * rather than the cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch (loader.getId()) {

            // Vademecum products loader
            case VADEMECUM_PRODUCTS_LOADER:

                break;

        }

    }

    /**
     * Stores the live layout state, which onCreateView reads back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save the scroll position
        outState.putParcelable(SAVED_LAYOUT_MANAGER, mRecyclerView.getLayoutManager().onSaveInstanceState());

        super.onSaveInstanceState(outState);

    }

    /**
     * Applies the held state once and then clears it, so a new search result keeps its own scroll
     * position.
     */
    private void restoreScrollPosition() {

        // Restore the scroll position
        if (mLayoutManagerSavedState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mLayoutManagerSavedState);
            mLayoutManagerSavedState = null;
        }

    }

    /**
     * Receives the LIKE pattern built by VademecumSearchActivity. An unchanged pattern is ignored,
     * and a new one restarts the loader so onCreateLoader rebuilds the query with it.
     */
    public void startSearch(String searchTerm) {

        if (!mQuerySearch.equals(searchTerm)) {

            // Load the products based on the search
            mQuerySearch = searchTerm;
            getLoaderManager().restartLoader(VADEMECUM_PRODUCTS_LOADER, null, this);

        }

    }

    /**
     * Destroys the loader, empties the list and forgets the search term.
     */
    public void stopSearch() {

        // Reset the loader
        mQuerySearch = "";
        // The term is reset first, so typing the same text again still passes the equals check in
        // startSearch and reloads.
        getLoaderManager().destroyLoader(VADEMECUM_PRODUCTS_LOADER);
        mAdapter.changeData(null);

    }

}
