/*
 * Creates and seeds the encrypted SQLCipher database behind the provider. onCreate builds five
 * tables: patient, answer, products, pathologies and recommendation. It fills products and
 * pathologies from semicolon-separated asset files. onUpgrade re-keys the database, drops every
 * table and rebuilds everything from scratch, so stored patients, answers and recommendations are
 * not carried over. The two CSV loaders read their asset line by line inside one transaction and
 * skip the header row. They turn each cell into a SQL literal through three small formatting
 * helpers, then run a formatted INSERT per row.
 */
package com.telderel.nestle.nhs.data;

import android.content.Context;
import android.text.TextUtils;

import com.telderel.nestle.nhs.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class NhsDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every table and reloads the seed data, so user-entered rows are lost.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Kept for opening the CSV assets in both loaders and for the device id passed to
     * changePassword in onUpgrade.
     */
    private Context mContext;
    private static final String DATABASE_NAME = "nhs_.db";
    /**
     * Bare, unquoted SQL NULL keyword that the value helpers substitute for blank cells, so the
     * column gets a real NULL rather than the text NULL.
     */
    private final String NULL_VALUE = "NULL";


    public NhsDbHelper(Context context) {

        // No cursor factory is passed, so SQLCipher's default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Measurements are stored as integers; the three perimeter columns fall back to 0 when an
        // insert leaves them out.
        final String SQL_CREATE_PATIENT_TABLE = "CREATE TABLE patient (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "id_patient TEXT NOT NULL, " +
                "age INTEGER NOT NULL, " +
                "weight_now INTEGER NOT NULL, " +
                "weight_usual INTEGER NOT NULL, " +
                "height INTEGER NOT NULL, " +
                "gender TEXT NOT NULL, " +
                "perimeter_arm INTEGER DEFAULT 0, " +
                "perimeter_calf INTEGER DEFAULT 0, " +
                "perimeter_abdominal INTEGER DEFAULT 0 " +


                " );";


        // The UNIQUE clause with ON CONFLICT REPLACE makes a second insert with the same test,
        // question_number and question_type delete the old row and store the new one, which the
        // provider's bulkInsert depends on to overwrite answers. SQLite treats NULLs as distinct
        // in UNIQUE constraints, so rows whose question_type is NULL never replace each other.
        final String SQL_CREATE_ANSWER_TABLE = "CREATE TABLE answer ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "test TEXT NOT NULL, " +
                "question_number INTEGER NOT NULL, " +
                "question_type TEXT DEFAULT NULL, " +
                "number INTEGER NOT NULL, " +
                "extra1 TEXT DEFAULT NULL, " +
                "extra2 TEXT DEFAULT NULL," +

                " UNIQUE (test, question_number, question_type) ON CONFLICT REPLACE );";


        // Column order matches the INSERT in insertCsvProducts. name is what the provider joins to
        // pathologies.product and self-joins on to group presentations, and calculator and main
        // filter the calculator query.
        final String SQL_CREATE_PRODUCT_TABLE = "CREATE TABLE products ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "calculator INTEGER DEFAULT 0, " +
                "type TEXT DEFAULT NULL, " +
                "subtype TEXT DEFAULT NULL, " +
                "code TEXT DEFAULT NULL, " +
                "main INTEGER DEFAULT 0, " +
                "other_presentations INTEGER DEFAULT 0, " +
                "name TEXT NOT NULL, " +
                "pdf TEXT NOT NULL, " +
                "photo TEXT DEFAULT NULL, " +
                "packaging TEXT DEFAULT NULL, " +
                "packs_in_box INTEGER DEFAULT 0, " +
                "pack_content INTEGER DEFAULT 0, " +
                "pack_unit TEXT DEFAULT NULL, " +
                "flavour TEXT DEFAULT NULL, " +
                "density REAL DEFAULT NULL, " +
                "distribution TEXT DEFAULT NULL, " +
                "osmolarity INTEGER DEFAULT NULL, " +
                "osmolality INTEGER DEFAULT NULL, " +
                "kcal_in_100 REAL DEFAULT NULL, " +
                "proteins_in_100 REAL DEFAULT NULL, " +
                "fiber_in_100 REAL DEFAULT NULL, " +
                "water_in_1000 REAL DEFAULT NULL, " +
                "arginine REAL DEFAULT NULL, " +
                "epa_dha REAL DEFAULT NULL, " +
                "vitamine_d REAL DEFAULT NULL, " +
                "calcium REAL DEFAULT NULL, " +
                "vademecum_cat1 TEXT DEFAULT NULL, " +
                "vademecum_cat2 TEXT DEFAULT NULL" +

                " );";


        // Each row links a product by its name, not its _id, to up to two pathology filter values.
        final String SQL_CREATE_PATHOLOGIES_TABLE = "CREATE TABLE pathologies ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "product TEXT NOT NULL, " +
                "type TEXT NOT NULL, " +
                "pathology1 TEXT DEFAULT NULL, " +
                "pathology2 TEXT DEFAULT NULL, " +
                "show_pathology2 INTEGER DEFAULT 0" +

                " );";

        // _id has no AUTOINCREMENT and replaces on conflict, so inserting a row with an existing
        // _id overwrites it; without an explicit _id SQLite assigns the next rowid.
        final String SQL_CREATE_RECOMMENDATION_TABLE = "CREATE TABLE recommendation ( " +
                "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE," +

                "type TEXT NOT NULL, " +
                "intake TEXT DEFAULT NULL, " +
                "needs_caloric TEXT NOT NULL, " +
                "needs_protein TEXT NOT NULL, " +
                "product_name TEXT NOT NULL, " +
                "product_format TEXT NOT NULL, " +
                "product_flavors TEXT NOT NULL, " +
                "product_number TEXT DEFAULT NULL, " +
                "covered_caloric TEXT NOT NULL, " +
                "covered_protein TEXT NOT NULL" +

                " );";

        db.execSQL(SQL_CREATE_PATIENT_TABLE);
        db.execSQL(SQL_CREATE_ANSWER_TABLE);
        db.execSQL(SQL_CREATE_PRODUCT_TABLE);
        // Each loader runs right after its own table is created, because its INSERTs need that
        // table to exist.
        insertCsvProducts(db);
        db.execSQL(SQL_CREATE_PATHOLOGIES_TABLE);
        insertCsvPathologies(db);
        db.execSQL(SQL_CREATE_RECOMMENDATION_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-key the database and drop the tables

        db.changePassword(DeviceUtils.getUniqueId(mContext));
        // Dropping and recreating is the whole upgrade path; no rows are migrated from one version
        // to the next.
        db.execSQL("DROP TABLE IF EXISTS patient");
        db.execSQL("DROP TABLE IF EXISTS answer");
        db.execSQL("DROP TABLE IF EXISTS products");
        db.execSQL("DROP TABLE IF EXISTS pathologies");
        db.execSQL("DROP TABLE IF EXISTS recommendation");

        // re-create database
        onCreate(db);
    }

    private void insertCsvProducts(SQLiteDatabase db) {
        // Path inside the app's assets; the file is semicolon-separated and its first line is a
        // header.
        String csvFile = "db/productos_nhs_20190102.csv";
        String line = "";

        try {
            // UTF-8 is set explicitly so accented text decodes the same whatever the platform
            // default charset is.
            BufferedReader br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(csvFile), "UTF-8"));

            int lineCount = 0;

            // One transaction around the whole file means the many single-row INSERTs commit
            // together instead of one by one.
            db.beginTransaction();
            do {
                // readLine returns null at end of file; the null check below and the loop
                // condition together stop after the last line.
                line = br.readLine();

                if (line != null) {
                    lineCount++;
                    //Skip first line
                    if (lineCount > 1) {
                        // The format call reads indices up to fields[35], and split drops trailing
                        // empty cells, so each data row must have content through its 36th cell.
                        String[] fields = line.split(";");
                        if (fields.length > 0) {
                            // Cell 3 acts as an include flag: only rows whose value parses to a
                            // number above 0 are inserted. Cells 2, 11 to 14 and 17 are never
                            // read.
                            if (Integer.parseInt(fields[3]) > 0) {


                                // %d takes the parsed ints, while every %s receives a finished SQL
                                // literal from the helpers (a quoted string, a bare number or
                                // NULL), so the template adds no quotes itself.
                                final String SQL_INSERT_PRODUCTS = "INSERT INTO products (" +

                                        "_id, " +
                                        "calculator, " +
                                        "type, " +
                                        "subtype, " +
                                        "code, " +
                                        "main, " +
                                        "other_presentations, " +
                                        "name, " +
                                        "pdf, " +
                                        "photo, " +
                                        "packaging, " +
                                        "packs_in_box, " +
                                        "pack_content, " +
                                        "pack_unit, " +
                                        "flavour, " +
                                        "density, " +
                                        "distribution, " +
                                        "osmolarity, " +
                                        "osmolality, " +
                                        "kcal_in_100, " +
                                        "proteins_in_100, " +
                                        "fiber_in_100, " +
                                        "water_in_1000, " +
                                        "arginine, " +
                                        "epa_dha, " +
                                        "vitamine_d, " +
                                        "calcium, " +
                                        "vademecum_cat1, " +
                                        "vademecum_cat2" +

                                        ") values (%d, %d, %s, %s, %s, %d, %d, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)";


                                db.execSQL(String.format(SQL_INSERT_PRODUCTS,

                                        Integer.parseInt(fields[0]),    //_ID
                                        Integer.parseInt(fields[1]),    //CALCULATOR
                                        getStringValueOrNull(fields[4]),    //TYPE
                                        getStringValueOrNull(fields[5]),    //SUBTYPE
                                        getStringValueOrNull(fields[6]),    //CODE
                                        Integer.parseInt(fields[7]),    //MAIN Presentation
                                        fields[8].toLowerCase().equals("no") ? 0 : 1,   //OTHER_PRESENTATIONS
                                        getStringValueOrNull(fields[9]),    //NAME
                                        getStringValueOrNull(fields[10]),   //PDF
                                        getStringValueOrNull(fields[15]),   //PHOTO
                                        getStringValueOrNull(fields[16]),   //PACKAGING
                                        getStringValueOrZero(fields[18]),   //PACKS_IN_BOX
                                        getStringValueOrZero(fields[19]),   //PACK_CONTENT
                                        getStringValueOrNull(fields[20]),   //PACK_UNIT
                                        getStringValueOrNull(fields[21]),   //FLAVOUR
                                        getValueOrNull(fields[22]).replace(',', '.'),   //DENSITY
                                        getStringValueOrNull(fields[23]),   //DISTRIBUTION
                                        getValueOrNull(fields[24]),   //OSMOLARITY
                                        getValueOrNull(fields[25]),   //OSMOLALITY
                                        getValueOrNull(fields[26]).replace(',', '.'),   //KCAL
                                        getValueOrNull(fields[27]).replace(',', '.'),   //PROTEINAS
                                        getValueOrNull(fields[28]).replace(',', '.'),   //FIBER
                                        getValueOrNull(fields[29]).replace(',', '.'),   //WATER
                                        getValueOrNull(fields[30]).replace(',', '.'),   //ARGININE
                                        getValueOrNull(fields[31]).replace(',', '.'),   //EPA_DHA
                                        getValueOrNull(fields[32]).replace(',', '.'),   //VITAMINE D
                                        getValueOrNull(fields[33]).replace(',', '.'),   //CALCIUM
                                        getStringValueOrNull(fields[34]),   //VADEMECUM CAT 1
                                        getStringValueOrNull(fields[35])));   //VADEMECUM CAT 2

                            }
                        }
                    }
                }

            } while (line != null);

            db.setTransactionSuccessful();
            db.endTransaction();
            br.close();

        } catch (IOException e) {
            // A read failure is only logged, so onCreate still goes on to create the remaining
            // tables.
            e.printStackTrace();
        }

    }


    private void insertCsvPathologies(SQLiteDatabase db) {
        // Same loading scheme as insertCsvProducts, but there is no include flag: every data row
        // is inserted.
        String csvFile = "db/filtros_patologias_20190102.csv";
        String line = "";

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(csvFile), "UTF-8"));

            int lineCount = 0;

            db.beginTransaction();
            do {
                line = br.readLine();

                if (line != null) {
                    lineCount++;
                    //Skip first line
                    if (lineCount > 1) {
                        String[] fields = line.split(";");
                        if (fields.length > 0) {

                            // No _id is given, so AUTOINCREMENT assigns one per row.
                            final String SQL_INSERT_PATHOLOGIES = "INSERT INTO pathologies (" +

                                    "product, " +
                                    "type, " +
                                    "pathology1, " +
                                    "pathology2, " +
                                    "show_pathology2" +
                                    ") values (%s, %s, %s, %s, %s)";


                            db.execSQL(String.format(SQL_INSERT_PATHOLOGIES,

                                    getStringValueOrNull(fields[1]),                        //PRODUCT
                                    getStringValueOrNull(fields[0]),                        //TYPE
                                    getStringValueOrNull(fields[2]),                        //PATHOLOGY1
                                    (fields.length > 3) ? getStringValueOrNull(fields[3]) : NULL_VALUE, //PATHOLOGY2
                                    (fields.length > 4) && (!TextUtils.isEmpty(fields[3])) ? fields[4].trim() : "0"));   //SHOW PATHOLOGY2

                        }
                    }
                }

            } while (line != null);
            db.setTransactionSuccessful();
            db.endTransaction();
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the trimmed text unquoted, for numeric columns; blank or exactly 0 becomes NULL, so
     * a real zero is stored as NULL. Example: " 2,5 " gives 2,5, which the caller then turns into
     * 2.5.
     */
    private String getValueOrNull(final String value) {
        return (TextUtils.isEmpty(value.trim()) || value.trim().equals("0")) ? NULL_VALUE : value.trim();
    }

    private String getStringValueOrNull(final String value) {
        // Wraps the trimmed value in single quotes for text columns; blank or exactly 0 becomes
        // NULL. Example: " Vanilla " gives 'Vanilla'.
        return (TextUtils.isEmpty(value.trim()) || value.trim().equals("0")) ? NULL_VALUE : "'" + value.trim() + "'";
    }

    private String getStringValueOrZero(final String value) {
        // Unlike the other two helpers, 0 is kept (as '0') and blank becomes a bare 0, matching
        // the DEFAULT 0 of the count columns it fills.
        return (TextUtils.isEmpty(value.trim()) ? "0" : "'" + value.trim() + "'");
    }
}
