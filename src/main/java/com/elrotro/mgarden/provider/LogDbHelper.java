/*
 * Creates the app's local log database, log.db at version 1, with one table per kind of record:
 * play records, chapter coin totals, class and chapter update marks, prop use, review log, writing
 * traces, baby info, prop configuration and analytics actions. Table names come from the
 * statically imported ProviderConstants. SQLiteOpenHelper calls onCreate only when the database
 * file does not yet exist, so every table is made in that one pass on first open.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.elrotro.mgarden.provider.ProviderConstants.*;

public class LogDbHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "log.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on installs that already have the
     * database instead of onCreate.
     */
    static final int DATABASE_VERSION = 1;

    public LogDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three record tables share one column layout, so one loop creates them all; their
        // rows differ only by the table they land in.
        for (String table : new String[]{REC_CLASS_TABLE, REC_CH_TABLE, REC_WRONG_TABLE}) {
            db.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, play_id TEXT,"
                    + " uid TEXT, u_cls_id TEXT, u_ch_id TEXT, time INTEGER, u_study_wrong_times INTEGER)");
        }
        db.execSQL("CREATE TABLE " + CH_COIN_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " u_ch_coin INTEGER, u_time INTEGER)");
        // Rows inserted without is_need_sync get 0 in the two update tables, while PROP_LOG_TABLE
        // and REVIEW_LOG_TABLE default their sync column to 1.
        db.execSQL("CREATE TABLE " + UPDATE_CLASS_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " u_cls_id TEXT, is_need_sync INTEGER DEFAULT 0, modification_time INTEGER)");
        db.execSQL("CREATE TABLE " + UPDATE_CH_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " u_cls_id TEXT, u_ch_id TEXT, is_need_sync INTEGER DEFAULT 0, modification_time INTEGER)");
        db.execSQL("CREATE TABLE " + PROP_LOG_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " propId TEXT, propCount INTEGER, clzId TEXT, isNeedSync INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE " + REVIEW_LOG_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " clzId TEXT, clzType TEXT, levelId TEXT, createTime INTEGER, updateTime INTEGER,"
                + " is_need_sync INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE " + WRITING_RECORD_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " type INTEGER, traj TEXT, clzId TEXT, pkgName TEXT, clzType TEXT, unitName TEXT, playId TEXT,"
                + " startTime INTEGER, endTime INTEGER, isExit INTEGER, customStatus INTEGER)");
        db.execSQL("CREATE TABLE " + BABY_INFO_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " nickname TEXT, sex INTEGER, birthday TEXT)");
        db.execSQL("CREATE TABLE " + PROP_CONFIG_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, propId TEXT,"
                + " propName TEXT, propType INTEGER)");
        db.execSQL("CREATE TABLE " + ANALYZE_DATA_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " actionId TEXT, time INTEGER)");
    }

    /**
     * Holds no migration steps; it runs only when DATABASE_VERSION is above an installed
     * database's version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
