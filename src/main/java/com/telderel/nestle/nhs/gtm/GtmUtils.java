/*
 * Pushes analytics events into the Google Tag Manager data layer, each tagged with the same fixed
 * set of custom dimensions. Both methods fetch the TagManager for the given context and take its
 * DataLayer. Each then pushes one event whose map holds the per-call values plus every name/value
 * constant pair below. No state is kept between calls. openScreen events carry the screen name,
 * while customEvent entries carry a fixed category and action and the caller's label.
 */
package com.telderel.nestle.nhs.gtm;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class GtmUtils {

    /**
     * Each NAME constant is a data-layer key and the matching VALUE is its fixed value. To add a
     * dimension, append the pair to both mapOf calls so screen and tap events stay aligned.
     */
    private static final String CUSTOM_DIMENSION1_NAME = "Zone";
    private static final String CUSTOM_DIMENSION1_VALUE = "EUR";
    private static final String CUSTOM_DIMENSION2_NAME = "Country";
    private static final String CUSTOM_DIMENSION2_VALUE = "Spain";
    private static final String CUSTOM_DIMENSION3_NAME = "Business";
    private static final String CUSTOM_DIMENSION3_VALUE = "Example Business";
    private static final String CUSTOM_DIMENSION4_NAME = "Brand";
    private static final String CUSTOM_DIMENSION4_VALUE = "Corporate";
    private static final String CUSTOM_DIMENSION5_NAME = "Site";
    private static final String CUSTOM_DIMENSION5_VALUE = "Spain-Herramientas ExampleBusiness";
    private static final String CUSTOM_DIMENSION6_NAME = "Properties";
    private static final String CUSTOM_DIMENSION6_VALUE = "Mobile";
    private static final String CUSTOM_DIMENSION7_NAME = "Type";
    private static final String CUSTOM_DIMENSION7_VALUE = "Application";
    private static final String CUSTOM_DIMENSION9_NAME = "Language";
    private static final String CUSTOM_DIMENSION9_VALUE = "Spanish";

    /**
     * Lanza un evento de tipo openScreen que mandará los datos de la pantalla actual y los valores fijos de las custom dimensions a Google Tag Manager
     */
    public static void pushOpenScreenEvent(Context context, String screenName) {
        // getInstance and getDataLayer are called on every push; this class caches nothing.
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        // mapOf reads its arguments as alternating key and value, so any addition must keep them
        // paired.
        dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", screenName, CUSTOM_DIMENSION1_NAME, CUSTOM_DIMENSION1_VALUE,
                                                                CUSTOM_DIMENSION2_NAME, CUSTOM_DIMENSION2_VALUE, CUSTOM_DIMENSION3_NAME, CUSTOM_DIMENSION3_VALUE,
                                                                CUSTOM_DIMENSION4_NAME, CUSTOM_DIMENSION4_VALUE, CUSTOM_DIMENSION5_NAME, CUSTOM_DIMENSION5_VALUE,
                                                                CUSTOM_DIMENSION6_NAME, CUSTOM_DIMENSION6_VALUE, CUSTOM_DIMENSION7_NAME, CUSTOM_DIMENSION7_VALUE,
                                                                CUSTOM_DIMENSION9_NAME, CUSTOM_DIMENSION9_VALUE)
        );
    }

    /**
     * Records a tap as the event customEvent with category comp and action tap; the caller's label
     * is the only field that varies.
     */
    public static void pushTapEvent(Context context, String eventLabel) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        dataLayer.pushEvent("customEvent", DataLayer.mapOf("eventCategory", "comp",
                "eventAction", "tap",
                "eventLabel", eventLabel,
                CUSTOM_DIMENSION1_NAME, CUSTOM_DIMENSION1_VALUE,
                CUSTOM_DIMENSION2_NAME, CUSTOM_DIMENSION2_VALUE,
                CUSTOM_DIMENSION3_NAME, CUSTOM_DIMENSION3_VALUE,
                CUSTOM_DIMENSION4_NAME, CUSTOM_DIMENSION4_VALUE,
                CUSTOM_DIMENSION5_NAME, CUSTOM_DIMENSION5_VALUE,
                CUSTOM_DIMENSION6_NAME, CUSTOM_DIMENSION6_VALUE,
                CUSTOM_DIMENSION7_NAME, CUSTOM_DIMENSION7_VALUE,
                CUSTOM_DIMENSION9_NAME, CUSTOM_DIMENSION9_VALUE)
        );
    }
}
