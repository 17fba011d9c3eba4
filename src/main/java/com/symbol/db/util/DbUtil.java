/*
 * Lets callers test or close a database and cursor without null checks. A null or closed database
 * counts as not open, and a null or closed cursor is left as it is.
 */
package com.symbol.db.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Null-safe helpers for the storers' database and cursors.
 */
public final class DbUtil {

    private DbUtil() {
    }

    public static boolean isOpen(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
