/*
 * Stand-in for the android-pdf-viewer PDFView (a PDF renderer, not served here): a plain View that
 * opens the PDF asset it is given and shows its name as the content description; it draws nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String mAssetName;

        Configurator(String assetName) {
            mAssetName = assetName;
        }

        public void load() {
            try {
                InputStream in = getContext().getAssets().open(mAssetName);
                in.close();
                setContentDescription(mAssetName);
            } catch (IOException e) {
                setContentDescription(null);
                Log.e("PDFView", "Could not open " + mAssetName, e);
            }
        }
    }
}
