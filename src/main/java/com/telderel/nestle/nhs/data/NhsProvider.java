/*
 * Exposes the encrypted database through a ContentProvider. URIs under one authority are mapped to
 * integer codes by sUriMatcher, and query, insert, update, delete and bulkInsert switch on those
 * codes to choose a table or a prebuilt join. onCreate loads SQLCipher's native libraries, creates
 * the NhsDbHelper and derives the database password. Every later database access passes that
 * password to getReadableDatabase or getWritableDatabase, so onCreate must have run first.
 * Products and pathologies are only read; writes go to patient, answer and recommendation.
 * Successful changes notify the content resolver on the request URI so observing cursors reload.
 */
package com.telderel.nestle.nhs.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.SQLException;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telderel.nestle.nhs.utils.CryptoUtils;
import com.telderel.nestle.nhs.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class NhsProvider extends ContentProvider {
    /**
     * Codes returned by sUriMatcher; they only need to be distinct from each other and from
     * NO_MATCH.
     */
    protected static final int PATIENT = 100;
    protected static final int PATIENT_DETAIL = 101;
    protected static final int ANSWER = 105;
    protected static final int VADEMECUM_CATS = 110;
    protected static final int PRODUCTS = 120;
    protected static final int PRODUCTS_CALCULATOR = 121;
    protected static final int PRODUCT_DETAIL = 122;
    protected static final int PATHOLOGIES = 130;
    protected static final int RECOMMENDATION = 140;
    protected static final int RECOMMENDATION_DETAIL = 141;

    /**
     * Created in onCreate; every operation opens the database through it using mEncryptedPwd.
     */
    private NhsDbHelper mOpenHelper;
    /**
     * Static, so one value is shared by all provider instances in the process and is set again by
     * each onCreate.
     */
    private static String mEncryptedPwd;

    public static final UriMatcher sUriMatcher = buildUriMatcher();

    private static final SQLiteQueryBuilder sProductsFromPathologiesQueryBuilder;

    static {
        // Joins each product to its pathology rows by name. DISTINCT collapses the duplicate
        // product rows that appear when several pathology rows match the same product.
        sProductsFromPathologiesQueryBuilder = new SQLiteQueryBuilder();
        sProductsFromPathologiesQueryBuilder.setTables("products INNER JOIN " +
                "pathologies ON products.name" +
                " = pathologies.product");

        sProductsFromPathologiesQueryBuilder.setDistinct(true);
    }

    private static final SQLiteQueryBuilder sProductWithFlavoursQueryBuilder;

    static {
        sProductWithFlavoursQueryBuilder = new SQLiteQueryBuilder();
        // Self-join that pairs the requested product p1 with every product p2 of the same name and
        // type, p1 included, so one id yields all of its presentations and flavours.
        sProductWithFlavoursQueryBuilder.setTables("products AS p1 INNER JOIN " +
                "products AS p2 ON p1.name = p2.name" +
                " AND p1.type = p2.type");

        sProductWithFlavoursQueryBuilder.setDistinct(true);
    }

    /**
     * Expects selectionArgs to hold three entries: product type, then the pathology1 and
     * pathology2 filters, where an empty or null filter is left out. The caller's projection and
     * selection are ignored. Example: {type, X, ""} builds type, calculator and main conditions
     * plus pathologies.pathology1 = ? with two arguments.
     */
    private Cursor getProductsFromPathologies(String[] selectionArgs, String sortOrder) {

        String[] projection = {"products._id", "products.name",
                "products.pdf", "products.pack_unit"};

        StringBuilder selection = new StringBuilder();
        // Each ? appended to selection gets its argument added here in the same order, keeping
        // positions aligned.
        List<String> selectionArgsList = new ArrayList<>();
        selection.append("products.type = ? AND " +
                "products.calculator = 1 AND products.main = 1");
        selectionArgsList.add(selectionArgs[0]);

        if (!TextUtils.isEmpty(selectionArgs[1])) {
            selection.append(" AND pathologies.pathology1 = ?");
            selectionArgsList.add(selectionArgs[1]);
        }

        if (!TextUtils.isEmpty(selectionArgs[2])) {
            selection.append(" AND pathologies.pathology2 = ?");
            selectionArgsList.add(selectionArgs[2]);
        }

        return sProductsFromPathologiesQueryBuilder.query(mOpenHelper.getReadableDatabase(mEncryptedPwd),
                projection,
                selection.toString(),
                selectionArgsList.toArray(new String[selectionArgsList.size()]),
                null,
                null,
                sortOrder);
    }

    /**
     * The path segment is compared with p1._id. The caller's projection, selection and sort are
     * ignored. Ordering by p2.main DESC puts rows with higher main values first.
     */
    private Cursor getProductWithFlavours(Uri uri) {
        String productId = NhsContract.ProductEntry.getIdFromDetailUri(uri);
        // Every column comes from p2 and is aliased back to its plain name, so callers read the
        // result like ordinary products rows; _id is p2's own id, not the requested one.
        String[] projection = {"p2._id AS _id",
                "p2.code AS code",
                "p2.main AS main",
                "p2.other_presentations AS other_presentations",
                "p2.name AS name",
                "p2.type AS type",
                "p2.pdf AS pdf",
                "p2.photo AS photo",
                "p2.packaging AS packaging",
                "p2.pack_content AS pack_content",
                "p2.pack_unit AS pack_unit",
                "p2.flavour AS flavour",
                "p2.density AS density",
                "p2.proteins_in_100 AS proteins_in_100"};

        StringBuilder strSelection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        strSelection.append("p1._id = ?");
        selectionArgs.add(productId);

        return sProductWithFlavoursQueryBuilder.query(mOpenHelper.getReadableDatabase(mEncryptedPwd),
                projection,
                strSelection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                null,
                null,
                "p2.main DESC"); //DESC
    }


    /**
     * Matcher for our table, both main table uri and any detail (row) uri
     */
    private static UriMatcher buildUriMatcher() {
        // 1) The code passed into the constructor represents the code to return for the root
        // uri.  It's common to use NO_MATCH as the code for this case.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Requests whose authority differs from this string never match any code.
        final String authority = "com.telderel.nestle.nhs";

        // 2) Use the addURI function to match each of the types.
        matcher.addURI(authority, "parent/#", PATIENT_DETAIL);
        matcher.addURI(authority, "parent", PATIENT);
        matcher.addURI(authority, "answer", ANSWER);
        matcher.addURI(authority, "vademecum_cats", VADEMECUM_CATS);
        // # matches only numeric segments, so products/calculator can never fall into
        // PRODUCT_DETAIL.
        matcher.addURI(authority, "products/calculator", PRODUCTS_CALCULATOR);
        matcher.addURI(authority, "products/#", PRODUCT_DETAIL);
        matcher.addURI(authority, "products", PRODUCTS);
        matcher.addURI(authority, "pathologies", PATHOLOGIES);
        matcher.addURI(authority, "recommendation/#", RECOMMENDATION_DETAIL);
        matcher.addURI(authority, "recommendation", RECOMMENDATION);

        // 3) Return the new matcher!
        return matcher;
    }

    /**
     * MIME type for the given uri
     */
    @Nullable
    @Override
    public String getType(Uri uri) {

        final int match = sUriMatcher.match(uri);
        switch (match) {
            // Detail codes return the single-item cursor type and list codes the directory type;
            // PRODUCTS_CALCULATOR shares the products directory type.
            case PATIENT_DETAIL:
                return "vnd.android.cursor.item/com.telderel.nestle.nhs/parent";
            case PATIENT:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/parent";
            case ANSWER:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/answer";
            case VADEMECUM_CATS:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/vademecum_cats";
            case PRODUCTS_CALCULATOR:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/products";
            case PRODUCT_DETAIL:
                return "vnd.android.cursor.item/com.telderel.nestle.nhs/products";
            case PRODUCTS:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/products";
            case PATHOLOGIES:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/pathologies";
            case RECOMMENDATION_DETAIL:
                return "vnd.android.cursor.item/com.telderel.nestle.nhs/recommendation";
            case RECOMMENDATION:
                return "vnd.android.cursor.dir/com.telderel.nestle.nhs/recommendation";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

    }


    @Override
    public boolean onCreate() {
        // SQLCipher's native libraries must be loaded before any database is opened, so this comes
        // first.
        SQLiteDatabase.loadLibs(getContext());

        mOpenHelper = new NhsDbHelper(getContext());
        // Derived once here so every later open uses it. This reads shared preferences and runs
        // key derivation on the thread that creates the provider.
        setEncryptedPassword();

        return true;
    }


    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Every case below either assigns a cursor or throws.
        Cursor cursor = null;

        // The UriMatcher helps us with this
        switch (sUriMatcher.match(uri)) {

            case PATIENT:
                // The actual query
                String tableName = "patient";
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query(
                        tableName,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,//No group
                        sortOrder); // Order by

                break;
            case PATIENT_DETAIL:
                // Only the id parsed from the last URI segment filters; the caller's projection,
                // selection and sort order are ignored and all columns are returned.
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query("patient",
                        null,
                        "_id=?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))},
                        null,
                        null,
                        null);
                break;
            case ANSWER:
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query(
                        "answer",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,//No group
                        sortOrder); // Order by

                break;
            case VADEMECUM_CATS:
                // Lists each distinct first vademecum category once, sorted ascending. The
                // caller's projection and sort are replaced, but their selection still applies. A
                // NULL category also comes back as one row.
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query(
                        "products",
                        new String[]{"DISTINCT vademecum_cat1"},
                        selection,
                        selectionArgs,
                        null,
                        null,//No group
                        "vademecum_cat1 ASC"); // Order by
                break;
            case PRODUCTS_CALCULATOR:
                // Only selectionArgs and sortOrder are passed on; the three-entry argument layout
                // is described on getProductsFromPathologies.
                cursor = getProductsFromPathologies(selectionArgs, sortOrder);
                break;
            case PRODUCTS:
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query(
                        "products",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder); // Order by
                break;
            case PRODUCT_DETAIL:
                cursor = getProductWithFlavours(uri);
                break;
            case PATHOLOGIES:
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query(
                        "pathologies",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder); // Order by
                break;
            case RECOMMENDATION_DETAIL:
                // The caller's selection is replaced by the id from the URI, but their projection
                // and sort order still apply.
                cursor = mOpenHelper.getReadableDatabase(mEncryptedPwd).query(
                        "recommendation",
                        projection,
                        "_id = ?",
                        new String[]{NhsContract.RecommendationEntry.getIdFromDetailUri(uri)},
                        null,
                        null,
                        sortOrder); // Order by
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Ties the cursor to the request URI, so notifyChange on that URI from the write methods
        // makes its observers reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase(mEncryptedPwd);
        String tableName;
        Uri returnUri;

        switch (sUriMatcher.match(uri)) {
            case PATIENT:
                tableName = "patient";
                long _id = db.insert(tableName, null, values);
                // insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so any stored
                // row has an id above 0.
                if (_id > 0) {
                    returnUri = NhsContract.PatientEntry.buildDetailUri(_id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case ANSWER:
                tableName = "answer";
                long id_answer = db.insert(tableName, null, values);
                if (id_answer > 0) {
                    returnUri = NhsContract.AnswerEntry.buildDetailUri(id_answer);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case RECOMMENDATION:
                tableName = "recommendation";
                long id_recommendation = db.insert(tableName, null, values);
                // If values carry an _id that already exists, the table's ON CONFLICT REPLACE key
                // overwrites that row instead of failing.
                if (id_recommendation > 0) {
                    returnUri = NhsContract.RecommendationEntry.buildDetailUri(id_recommendation);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        //Make sure data consistency
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * The sqLite method to delete returns the number of rows deleted as an int.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase(mEncryptedPwd);
        String tableName;
        int rowsDeleted;

        switch (sUriMatcher.match(uri)) {

            case PATIENT:
                tableName = "patient";
                // As with SQLiteDatabase.delete, a null selection removes every row of the table.
                rowsDeleted = db.delete(tableName, selection, selectionArgs);
                break;
            case ANSWER:
                tableName = "answer";
                rowsDeleted = db.delete(tableName, selection, selectionArgs);
                break;
            case RECOMMENDATION:
                tableName = "recommendation";
                rowsDeleted = db.delete(tableName, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Only notify the listeners when something was deleted
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase(mEncryptedPwd);
        String tableName = "";
        int rowsUpdated;

        switch (sUriMatcher.match(uri)) {
            // Only the patient list URI supports updates; selection decides which rows change, and
            // a null selection updates them all.
            case PATIENT:
                tableName = "patient";
                rowsUpdated = db.update(tableName, values, selection,
                        selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsInserted = 0;
        switch (sUriMatcher.match(uri)) {
            case ANSWER:
                final SQLiteDatabase db = mOpenHelper.getWritableDatabase(mEncryptedPwd);
                // The whole batch runs in one transaction so it commits once.
                db.beginTransaction();

                //Se intenta añadir cualquier nuevo registro - si ya existe con esos test, num de pregunta y tipo de pregunta
                // se hara replace para liberar espacio y no usar conficted dataset
                try {
                    for (ContentValues value : values) {

                        // A repeated test, question_number and question_type replaces the earlier
                        // row through the table's UNIQUE constraint and still returns a positive
                        // id, so it counts as inserted.
                        long _id = db.insert("answer", null, value);
                        if (_id > 0) {
                            rowsInserted++;
                        }
                    }
                    // Marked successful only after the loop; if an exception escapes the loop,
                    // endTransaction in finally rolls back the whole batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Rows whose insert returned -1 are skipped without stopping the batch, and
                // listeners are notified only if at least one row went in.
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Other URIs throw, so a 0 here means values was empty or every insert failed.
        return rowsInserted;
    }

    /**
     * Builds the database password from a random per-install salt and the device id. The salt is
     * generated once, saved Base64-encoded in the app's private preferences and read back on later
     * starts, so each start derives the same password. It must last as long as the database file,
     * because a different salt gives a different password.
     */
    private void setEncryptedPassword() {
        //Check first if the salt is already generated
        SharedPreferences prefs = getContext().getSharedPreferences("com.telderel.nestle.nhs", Context.MODE_PRIVATE);
        // The InvalidValue default marks that no salt has been saved yet.
        String saltString = prefs.getString("salt", "InvalidValue");

        byte[] salt;

        if (saltString.equals("InvalidValue")) {
            //Generate Salt
            salt = CryptoUtils.generateSalt();

            //Save to shared preferences
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("salt", CryptoUtils.toBase64(salt));
            edit.apply(); // apply method works as an asynchronous save call - try to avoid bind to UI thread

        } else {
            // Decodes the stored salt back into the same bytes that were generated on first run.
            salt = CryptoUtils.fromBase64(saltString);
        }

        // The bytes of the key returned by deriveKeyPbkdf2 are hex-encoded, and this string is the
        // passphrase handed to SQLCipher on every open.
        mEncryptedPwd = CryptoUtils.toHex((CryptoUtils.deriveKeyPbkdf2(salt,
                DeviceUtils.getUniqueId(getContext())).getEncoded()));
    }
}
