/*
 * Closes a cursor only if it is non-null and still open, so callers can call it without checking
 * first.
 */
package com.elrotro.mgarden.utils;

import android.database.Cursor;

public class CursorUtils {
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
