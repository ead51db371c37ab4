/*
 * Exposes one SQLite table through the ContentProvider interface. Every query, insert, update and
 * delete ignores the Uri's path and goes to SensorsDataHelper.tableName, passing selection and
 * arguments through unchanged. onCreate only builds the helper; the database opens on the first
 * read or write.
 */
package com.elrotro.mgarden.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves SensorsDataHelper's event table at SensorsDataHelper.sensorsDataUri.
 */
public class SensorsDataContentProvider extends ContentProvider {
    private SensorsDataHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SensorsDataHelper(getContext());
        // Returning true reports a successful start even though the database is not opened here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        return helper.getReadableDatabase().query(SensorsDataHelper.tableName, projection, selection, selectionArgs, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/com.elrotro.sensorsdata";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(SensorsDataHelper.tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure; null then tells the caller nothing was
        // stored, and no observers are notified.
        if (id == -1) {
            return null;
        }
        // Only inserts notify observers of the Uri; update and delete return their row counts
        // without notifying.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(SensorsDataHelper.tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(SensorsDataHelper.tableName, values, selection, selectionArgs);
    }
}
