/*
 * Shows a vertical list of calculator products read from the product content provider, filtered by
 * the calculator type and by up to two optional pathology strings taken from the fragment
 * arguments. For the oral calculator with at least one pathology, a banner product is loaded
 * first. Its result then starts the products loader, and the banner is appended as the last row.
 * Every other case loads the products directly. Tapping a row goes through
 * MainActivity.showFragment, either to a PDF view (for the banner and for gram-unit products) or
 * to the product detail calculator. onStart reports a screen path built from the pathologies.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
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

public class CalculatorProductsListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys made of the class name plus a suffix. Both keys are optional, and a missing or
     * empty value means that pathology is not used as a filter.
     */
    public static final String PATHOLOGY1 = CalculatorProductsListFragment.class.getName() + ".PATHOLOGY1";
    public static final String PATHOLOGY2 = CalculatorProductsListFragment.class.getName() + ".PATHOLOGY2";

    /**
     * Loader ids handled by this fragment's callbacks. The banner loader, when used, always runs
     * before the products loader, because the products loader is started from its result.
     */
    private static final int PRODUCTS_LOADER = 202;
    private static final int PRODUCT_BANNER_LOADER = 203;

    private RecyclerView mRecyclerView;
    private VademecumProdsAdapter mAdapter;

    private String mPath1;
    private String mPath2;

    /**
     * Filled only by the banner loader, and null when no banner row was found or the loader was
     * reset. The click handler reads it to recognise the appended banner row, and the products
     * result reads it to decide whether to append that row.
     */
    private ProductList mProductBanner;

    /**
     * Stays -1 when the argument is absent. Any value other than CALCULATOR_TYPE_ORAL makes the
     * queries use the enteral database type.
     */
    private int mCalcType;

    public CalculatorProductsListFragment() {
        // Required empty public constructor
    }

    /**
     * With null args no arguments are set, so onCreate keeps its defaults: type -1 and no
     * pathologies.
     */
    public static CalculatorProductsListFragment newInstance(Bundle args) {
        CalculatorProductsListFragment fragment = new CalculatorProductsListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductBanner = null;
        mCalcType = -1;
        mPath1 = null;
        mPath2 = null;
        if (getArguments() != null) {
            mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);
            mPath1 = getArguments().getString(PATHOLOGY1, null);
            mPath2 = getArguments().getString(PATHOLOGY2, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvTest);

        LinearLayoutManager llm = new SnappingLinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        // Without an item animator, changeData swaps the whole list with no change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mAdapter = new VademecumProdsAdapter(getContext(), new VademecumProdsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, ProductList prod) {
                // Does nothing unless the host is MainActivity and the tapped product is not null.
                if (getActivity() instanceof MainActivity && prod != null) {
                    Bundle args = new Bundle();
                    // The appended banner row carries the display text as its name, so it is
                    // matched by the stored banner's name and id, and the stored banner object is
                    // passed on. Any row with the banner's id takes this branch.
                    if (mProductBanner != null && mProductBanner.name.equals(Defines.PRODUCT_LIST_BANNER_NAME) && prod.id == mProductBanner.id) {
                        args.putParcelable(VademecumProdPdfFragment.BUNDLE_PRODUCT, mProductBanner);
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_VADEMECUM_PROD, args);
                    } else if (prod.units.toLowerCase().equals(Defines.UNIT_TYPE_GRAM)) {
                        args.putParcelable(VademecumProdPdfFragment.BUNDLE_PRODUCT, prod);
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_VADEMECUM_PROD, args);
                    } else {
                        // All other products open the detail calculator, which receives only the
                        // id and the name.
                        args.putLong(CalculatorProductDetailFragment.PRODUCT_ID, prod.id);
                        args.putString(CalculatorProductDetailFragment.PRODUCT_NAME, prod.name);
                        ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCT, args);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Oral calculator with pathologies: load the banner product before the list
        if (mCalcType == Defines.CALCULATOR_TYPE_ORAL && (!TextUtils.isEmpty(mPath1) || !TextUtils.isEmpty(mPath2))) {
            // Because restartLoader is used here rather than initLoader, the query runs again each
            // time the activity is created.
            getLoaderManager().restartLoader(PRODUCT_BANNER_LOADER, null, this);
        } else {
            getLoaderManager().restartLoader(PRODUCTS_LOADER, null, this);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        String screenPath = Defines.GA_SCREEN_CALCULATOR_PRODUCTS_PATH;
        if (!TextUtils.isEmpty(mPath1)) {
            // For example, mPath1 "Diabetes" and mPath2 "Renal" give
            // "/calculator-products/diabetes/renal". mPath2 is only added when mPath1 is present,
            // so a screen with only mPath2 reports the default path.
            screenPath = "/calculator-products/" + mPath1.toLowerCase();
            if (!TextUtils.isEmpty(mPath2)) {
                screenPath = screenPath + "/" + mPath2.toLowerCase();
            }
        }

        GtmUtils.pushOpenScreenEvent(getContext(), screenPath);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case PRODUCT_BANNER_LOADER:
                // No sort order is given because only the first row of this result is read.
                return new CursorLoader(getActivity(), NhsContract.ProductEntry.CONTENT_URI, null, "name = ? AND type = ? AND main = 1",
                        new String[]{Defines.PRODUCT_LIST_BANNER_NAME, Defines.CALCULATOR_TYPE_ORAL_DB}, null);
            case PRODUCTS_LOADER:
                // Without pathologies, the products table is queried directly for rows with
                // calculator = 1 and main = 1 of the chosen type, sorted by name.
                if (TextUtils.isEmpty(mPath1) && TextUtils.isEmpty(mPath2)) {
                    return new CursorLoader(getActivity(), NhsContract.ProductEntry.CONTENT_URI, null, "type = ? AND calculator = 1 AND main = 1",
                            new String[]{mCalcType == Defines.CALCULATOR_TYPE_ORAL ? Defines.CALCULATOR_TYPE_ORAL_DB : Defines.CALCULATOR_TYPE_ENTERAL_DB}, "name ASC ");
                } else {
                    // With pathologies, the calculator URI is used with no selection and three
                    // arguments: the type, then path1, then path2. A missing pathology is sent as
                    // an empty string, and the provider behind this URI decides how the arguments
                    // are applied.
                    return new CursorLoader(getActivity(), NhsContract.ProductEntry.buildForCalculator(), null, null,
                            new String[]{mCalcType == Defines.CALCULATOR_TYPE_ORAL ? Defines.CALCULATOR_TYPE_ORAL_DB : Defines.CALCULATOR_TYPE_ENTERAL_DB,
                                    TextUtils.isEmpty(mPath1) ? "" : mPath1,
                                    TextUtils.isEmpty(mPath2) ? "" : mPath2
                            }, "name ASC ");
                }
        }
        // Unknown loader ids get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case PRODUCT_BANNER_LOADER:
                // The banner is cleared first, so an empty result leaves no banner row and no
                // banner click match.
                mProductBanner = null;
                if (cursor != null && cursor.moveToFirst()) {
                    mProductBanner = new ProductList(
                            cursor.getLong(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("pdf")),
                            cursor.getString(cursor.getColumnIndex("pack_unit"))
                    );
                }
                // The products query starts only after the banner is known, so the products result
                // can add the banner row in the same pass.
                getLoaderManager().restartLoader(PRODUCTS_LOADER, null, this);
                break;
            case PRODUCTS_LOADER:
                // Each cursor row becomes a ProductList built from _id, name, pdf and pack_unit. A
                // null or empty cursor gives an empty list.
                List<ProductList> data = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        data.add(new ProductList(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("pdf")),
                                cursor.getString(cursor.getColumnIndex("pack_unit"))
                                ));
                    } while (cursor.moveToNext());
                }
                if ((!TextUtils.isEmpty(mPath1) || !TextUtils.isEmpty(mPath2)) && mProductBanner != null) {
                    // The banner row shows the localized banner text but keeps the banner's id,
                    // pdf and units; the click handler matches it by that id.
                    data.add(new ProductList(mProductBanner.id, getString(R.string.calculator_banner_text), mProductBanner.pdf, mProductBanner.units));
                }
                mAdapter.changeData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the banner reference is dropped, or the adapter is given null so it holds no
        // rows from the old cursor.
        switch (loader.getId()) {
            case PRODUCT_BANNER_LOADER:
                mProductBanner = null;
                break;
            case PRODUCTS_LOADER:
                mAdapter.changeData(null);
                break;
        }
    }
}
