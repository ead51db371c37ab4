/*
 * Creates and opens a local SQLite file, SensorsData.sqlite, that holds one event table named
 * "data" at schema version 1.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SensorsDataHelper extends SQLiteOpenHelper {
    /**
     * A content URI under its own authority, separate from the log provider's.
     */
    public static Uri sensorsDataUri = Uri.parse("content://com.elrotro.pinyin.sensors_data_cp");
    static String databaseName = "SensorsData.sqlite";
    static String tableName = "data";
    static int databaseVersion = 1;

    public SensorsDataHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows need actionId, appChannel and uuid. _id is the rowid alias, uid and appVer default
        // to 0 and 1, and eventTime defaults to local time at insert, formatted as year-month-day
        // hour:minute:second.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
                +"_id INTEGER PRIMARY KEY,"
                +"uid INTEGER DEFAULT 0,"
                +"actionId TEXT NOT NULL,"
                +"eventTime TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%S',datetime('now','localtime'))),"
                +"appChannel TEXT NOT NULL,"
                +"appVer INTEGER DEFAULT 1,"
                +"uuid TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
