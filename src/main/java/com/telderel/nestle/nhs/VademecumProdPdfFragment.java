/*
 * Shows one product's PDF from the app's "vademecum" assets folder in a PDFView. onCreate takes
 * the ProductList passed under BUNDLE_PRODUCT. onCreateView looks for "<pdf>.pdf" in the asset
 * listing, first with its exact name and then lower-cased, and loads whichever is found. onStart
 * reports a screen view whose path ends with the lower-cased product name when one is present.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.ProductList;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class VademecumProdPdfFragment extends BaseFragment {

    // Strings
    public static final String BUNDLE_PRODUCT = VademecumProdPdfFragment.class.getName() + ".PRODUCT";

    // Views
    private PDFView mPdfView;

    // Extras
    private ProductList mProductList;

    /**
     * With null args no arguments are set, so onCreate leaves mProductList null and the viewer
     * shows nothing.
     */
    public static VademecumProdPdfFragment newInstance(Bundle args) {

        VademecumProdPdfFragment fragment = new VademecumProdPdfFragment();
        if (args != null) {

            fragment.setArguments(args);

        }

        return fragment;

    }

    public VademecumProdPdfFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize variables
        mProductList = null;

        // Without arguments or BUNDLE_PRODUCT the product stays null and the viewer is left empty.
        if (getArguments() != null && getArguments().containsKey(BUNDLE_PRODUCT))
            mProductList = getArguments().getParcelable(BUNDLE_PRODUCT);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mPdfView = (PDFView) inflater.inflate(R.layout.fragment_pdf, container, false);

        // Load the PDF product
        if (mProductList != null && !TextUtils.isEmpty(mProductList.pdf)) {

            // Example: a pdf value of "Abc" tries "Abc.pdf" and then "abc.pdf". If neither is
            // listed, pdfFound stays null and no document is loaded.
            String pdfFound = null;
            String pdfFile = mProductList.pdf + ".pdf";

            try {
                // Lists the file names directly inside the "vademecum" assets folder, which are
                // matched against the expected file name.
                List<String> pdfList = Arrays.asList(getResources().getAssets().list("vademecum"));
                if (pdfList.contains(pdfFile))
                    pdfFound = pdfFile;
                else {
                    pdfFile = pdfFile.toLowerCase();
                    if (pdfList.contains(pdfFile))
                        pdfFound = pdfFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Assets could not be listed, try the file name as it is
                pdfFound = pdfFile;
            }

            // Only a found or fallback name is loaded. Its path is built relative to the assets
            // root.
            if (!TextUtils.isEmpty(pdfFound))
                mPdfView.fromAsset(String.format("vademecum/%s", pdfFound)).load();

        }

        return mPdfView;

    }

    @Override
    public void onStart() {

        super.onStart();

        // Track the screen view
        String gtmPath = Defines.GA_SCREEN_VADEMECUM_PRODUCT_PATH;
        // For a product named "Foo", the path becomes the product screen path plus "/foo". Without
        // a name, only the base path is sent.
        if (mProductList != null && !TextUtils.isEmpty(mProductList.name))
            gtmPath += "/" + mProductList.name.toLowerCase();
        GtmUtils.pushOpenScreenEvent(getContext(), gtmPath);

    }

}
