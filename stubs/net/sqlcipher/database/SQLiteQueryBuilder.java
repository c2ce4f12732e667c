/*
 * Stand-in for SQLCipher's SQLiteQueryBuilder: it builds the query with
 * android.database.sqlite.SQLiteQueryBuilder and runs it on the framework database.
 */
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder mBuilder =
            new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        mBuilder.setTables(inTables);
    }

    public void setDistinct(boolean distinct) {
        mBuilder.setDistinct(distinct);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return SQLiteDatabase.wrap(mBuilder.query(db.mDb, projectionIn, selection, selectionArgs,
                groupBy, having, sortOrder));
    }
}
