/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher is served only with Android's native
 * libraries, which don't load on this JVM). The cursors come from android.database.sqlite.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
