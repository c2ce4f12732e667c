/*
 * Defines the names that tie the app's content URIs to its tables: one authority, a base content
 * URI, a path segment per table and a nested class per table. Each nested class builds its
 * CONTENT_URI from BASE_CONTENT_URI and its path when the class loads, and pairs it with MIME
 * types, a table name and column names. Helpers append a row id to that URI or read it back.
 * RECOMMENDATION_ID is the only non-final field: a mutable static that starts at 1 and that any
 * code can read or change.
 */
package com.telderel.nestle.nhs.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class NhsContract {
    // The name for the entire content provider.
    public static final String CONTENT_AUTHORITY = "com.telderel.nestle.nhs";

    // Base of all URI's which apps will use to contact the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // Possible paths appended to the base content URI for each of data.
    public static final String PATH_PATIENT = "parent";
    public static final String PATH_ANSWER = "answer";
    public static final String PATH_RECOMMENDATION = "recommendation";
    public static final String PATH_PRODUCTS = "products";
    public static final String PATH_PATHOLOGIES = "pathologies";
    public static final String PATH_VADEMECUM_CATEGORIES = "vademecum_cats";
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static long RECOMMENDATION_ID = 1;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final class PatientEntry implements BaseColumns {
        /**
         * Patient table contract. Implementing BaseColumns adds the standard _ID and _COUNT names,
         * while the patient id also has its own column, COLUMN_ID_PATIENT.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_PATIENT).build();

        /**
         * Following the vnd.android.cursor convention, the dir type marks a cursor of many rows
         * and the item type a single row. Here it is
         * vnd.android.cursor.dir/com.telderel.nestle.nhs/parent.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_PATIENT;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_PATIENT;

        /**
         * The table is named "patient" while its URI path is "parent", so neither string can be
         * derived from the other.
         */
        public static final String TABLE_NAME = "patient";

        // Column with the ID.
        public static final String COLUMN_ID_PATIENT = "id_patient";
        // Table columns.
        public static final String COLUMN_GENDER = "gender";
        public static final String COLUMN_AGE = "age";
        public static final String COLUMN_HEIGHT = "height";
        public static final String COLUMN_WEIGHT_USUAL = "weight_usual";
        public static final String COLUMN_WEIGHT_NOW = "weight_now";
        public static final String COLUMN_PERIMETER_ARM = "perimeter_arm";
        public static final String COLUMN_PERIMETER_CALF = "perimeter_calf";
        public static final String COLUMN_PERIMETER_ABDOMINAL = "perimeter_abdominal";

        public static Uri buildDetailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Answer table contract, laid out like PatientEntry but with no id column beyond
     * BaseColumns._ID.
     */
    public static final class AnswerEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_ANSWER;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_ANSWER;

        /**
         * Here the table name matches the URI path segment.
         */
        public static final String TABLE_NAME = "answer";

        // Table columns.
        public static final String COLUMN_TEST = "test";
        public static final String COLUMN_QUESTION_NUMBER = "question_number";
        public static final String COLUMN_QUESTION_TYPE = "question_type";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_EXTRA1 = "extra1";
        public static final String COLUMN_EXTRA2 = "extra2";

        public static Uri buildDetailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final class RecommendationEntry implements BaseColumns {
        /**
         * Recommendation table contract. Unlike the patient and answer contracts, it can also read
         * a row id back out of a detail URI.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECOMMENDATION).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_RECOMMENDATION;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_RECOMMENDATION;

        public static final String TABLE_NAME = "recommendation";

        // Table columns.
        public static final String COLUMN_COVERED_PROTEIN = "covered_protein";
        public static final String COLUMN_COVERED_CALORIC = "covered_caloric";
        public static final String COLUMN_NEEDS_PROTEIN = "needs_protein";
        public static final String COLUMN_NEEDS_CALORIC = "needs_caloric";
        /**
         * The name "type" is also used by ProductEntry and PathologyEntry; only the owning table
         * tells them apart.
         */
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_INTAKE = "intake";
        public static final String COLUMN_PRODUCT_NAME = "product_name";
        public static final String COLUMN_PRODUCT_NUMBER = "product_number";
        public static final String COLUMN_PRODUCT_FORMAT = "product_format";
        public static final String COLUMN_PRODUCT_FLAVORS = "product_flavors";


        public static Uri buildDetailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the second path segment as an unparsed string: .../recommendation/7 has segments
         * [recommendation, 7] and yields "7". The bare CONTENT_URI has only one segment, so get(1)
         * throws IndexOutOfBoundsException.
         */
        public static String getIdFromDetailUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final class ProductEntry implements BaseColumns {
        /**
         * Products table contract, with the largest column set and an extra calculator URI.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCTS).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_PRODUCTS;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_PRODUCTS;

        public static final String TABLE_NAME = "products";

        // Table columns.
        public static final String COLUMN_VADEMECUM_CAT1 = "vademecum_cat1";
        public static final String COLUMN_VADEMECUM_CAT2 = "vademecum_cat2";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_SUBTYPE = "subtype";
        public static final String COLUMN_ARGININE = "arginine";
        public static final String COLUMN_EPA_DHA = "epa_dha";
        public static final String COLUMN_KCAL_IN_100 = "kcal_in_100";
        public static final String COLUMN_FIBER_IN_100 = "fiber_in_100";
        public static final String COLUMN_PROTEINS_IN_100 = "proteins_in_100";
        public static final String COLUMN_DENSITY = "density";
        public static final String COLUMN_WATER_IN_1000 = "water_in_1000";
        public static final String COLUMN_OSMOLALITY = "osmolality";
        public static final String COLUMN_OSMOLARITY = "osmolarity";
        public static final String COLUMN_IN_CALCULATOR = "calculator";
        public static final String COLUMN_HAS_OTHER_PRESENTATIONS = "other_presentations";
        public static final String COLUMN_PDF = "pdf";
        public static final String COLUMN_CALCIUM = "calcium";
        public static final String COLUMN_VITAMINE_D = "vitamine_d";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CODE = "code";
        public static final String COLUMN_FLAVOUR = "flavour";
        public static final String COLUMN_PACKAGING = "packaging";
        public static final String COLUMN_PACK_UNIT = "pack_unit";
        public static final String COLUMN_PACK_CONTENT = "pack_content";
        public static final String COLUMN_DISTRIBUTION = "distribution";
        public static final String COLUMN_PACKS_IN_BOX = "packs_in_box";
        public static final String COLUMN_IS_MAIN = "main";
        public static final String COLUMN_PHOTO = "photo";

        public static Uri buildDetailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Uses the same read of segment one as the recommendation helper. On the URI from
         * buildForCalculator it returns "calculator", not an id, so it cannot tell that URI apart
         * from a detail URI.
         */
        public static String getIdFromDetailUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildForCalculator() {
            return CONTENT_URI.buildUpon().appendPath("calculator").build();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final class PathologyEntry implements BaseColumns {
        /**
         * Pathologies table contract. It offers buildDetailUri but no helper to read the id back.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_PATHOLOGIES).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_PATHOLOGIES;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_PATHOLOGIES;

        public static final String TABLE_NAME = "pathologies";

        // Table columns.
        public static final String COLUMN_PRODUCT = "product";
        public static final String COLUMN_PATHOLOGY1 = "pathology1";
        public static final String COLUMN_PATHOLOGY2 = "pathology2";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_SHOW_PATHOLOGY2 = "show_pathology2";

        public static Uri buildDetailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final class VademecumCatsEntry implements BaseColumns {
        /**
         * Defines only a URI and the directory MIME type, with no table name, column names or
         * single-row type.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_VADEMECUM_CATEGORIES).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_VADEMECUM_CATEGORIES;

    }
}
