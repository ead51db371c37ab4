/*
 * Exposes an SQLite database through Android's content-provider interface. A static UriMatcher
 * turns each incoming URI into an integer code, and query, insert, update and delete switch on
 * that code to pick a table. The database helper sits in a static field set by the first onCreate,
 * so every data method depends on onCreate having run. Writes fill in bookkeeping columns such as
 * sync flags, timestamps, play ids and package names before touching the table, and successful
 * writes post change notifications on the table URI or on URIs with an extra "update", "delete" or
 * row-id segment. URIs ending in "/init" write the same tables with different defaults and
 * notifications.
 */
package com.elrotro.mgarden.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import static com.elrotro.mgarden.provider.ProviderConstants.*;

public class LogContentProvider extends ContentProvider {

    /**
     * Shared by every instance of the provider; it is set once in onCreate and read by all the
     * data methods, which would throw a NullPointerException if called before it is set.
     */
    static LogDbHelper dbHelper;

    /**
     * Maps authority plus path to the codes in ProviderConstants; a URI matching no registered
     * path gives NO_MATCH (-1), which every switch sends to its default branch and an
     * IllegalArgumentException.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // The null check keeps one helper even if several provider instances are created in the
        // process, and the method reports success whenever a helper exists.
        if (dbHelper == null)
            dbHelper = new LogDbHelper(getContext());
        return dbHelper != null;
    }

    static {
        // Only exact paths are registered, with no # or * wildcards, so a URI with a row id
        // appended, such as the one insert returns, matches nothing here. Each "/init" path gets
        // its own code, which lets insert and update apply different defaults to it.
        uriMatcher.addURI(AUTHORITY, REC_CLASS_TABLE, REC_CLASS_CODE);
        uriMatcher.addURI(AUTHORITY, REC_CH_TABLE, REC_CH_CODE);
        uriMatcher.addURI(AUTHORITY, REC_WRONG_TABLE, REC_WRONG_CODE);
        uriMatcher.addURI(AUTHORITY, CH_COIN_TABLE, CH_COIN_CODE);
        uriMatcher.addURI(AUTHORITY, ANALYZE_DATA_TABLE, ANALYZE_DATA_CODE);
        //同步
        uriMatcher.addURI(AUTHORITY, UPDATE_CLASS_TABLE, UPDATE_CLASS_CODE);
        uriMatcher.addURI(AUTHORITY, UPDATE_CH_TABLE, UPDATE_CH_CODE);
        uriMatcher.addURI(AUTHORITY, UPDATE_CH_TABLE + "/init", UPDATE_CH_INIT_CODE);
        uriMatcher.addURI(AUTHORITY, UPDATE_CLASS_TABLE + "/init", UPDATE_CLASS_INIT_CODE);
        //基础信息
        uriMatcher.addURI(AUTHORITY, BABY_INFO_TABLE, BABY_INFO_CODE);
        //物品类的表
        uriMatcher.addURI(AUTHORITY, PROP_CONFIG_TABLE, PROP_CONFIG_CODE);
        uriMatcher.addURI(AUTHORITY, PROP_LOG_TABLE, PROP_LOG_CODE);
        uriMatcher.addURI(AUTHORITY, PROP_LOG_TABLE + "/init", PROP_LOG_INIT_CODE);
        //复习日志表
        uriMatcher.addURI(AUTHORITY, REVIEW_LOG_TABLE + "/init", REVIEW_LOG_INIT_CODE);
        uriMatcher.addURI(AUTHORITY, REVIEW_LOG_TABLE, REVIEW_LOG_CODE);
        //书写记录表
        uriMatcher.addURI(AUTHORITY, WRITING_RECORD_TABLE + "/init", WRITING_RECORD_INIT_CODE);
        uriMatcher.addURI(AUTHORITY, WRITING_RECORD_TABLE, WRITING_RECORD_CODE);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        // Every branch passes the caller's projection, selection, arguments and sort order
        // straight through with no grouping; the /init codes have no branch here, so querying them
        // throws like an unknown URI.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor ret = null;
        switch (uriMatcher.match(uri)) {
            case REC_CLASS_CODE:
                ret = db.query(REC_CLASS_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            case REC_CH_CODE:
                ret = db.query(REC_CH_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            case REC_WRONG_CODE:
                ret = db.query(REC_WRONG_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            case CH_COIN_CODE:
                ret = db.query(CH_COIN_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            case ANALYZE_DATA_CODE:
                ret = db.query(ANALYZE_DATA_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            //同步
            case UPDATE_CLASS_CODE:
                ret = db.query(UPDATE_CLASS_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            case UPDATE_CH_CODE:
                ret = db.query(UPDATE_CH_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            //基础信息
            case BABY_INFO_CODE:
                ret = db.query(BABY_INFO_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            //物品配置
            case PROP_CONFIG_CODE:
                ret = db.query(PROP_CONFIG_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            //物品日志
            case PROP_LOG_CODE:
                ret = db.query(PROP_LOG_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            //复习日志表
            case REVIEW_LOG_CODE:
                ret = db.query(REVIEW_LOG_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            //书写记录表
            case WRITING_RECORD_CODE:
                ret = db.query(WRITING_RECORD_TABLE, projection, selection, selectionArgs, null, null, sort);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }

        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // Every recognised table URI reports the same directory MIME type; codes absent from this
        // list, including the /init ones, throw.
        switch (uriMatcher.match(uri)) {
            case REC_CLASS_CODE:
            case REC_CH_CODE:
            case UPDATE_CLASS_CODE:
            case UPDATE_CH_CODE:
            case BABY_INFO_CODE:
            case TYPE_CHECK_CODE:
            case REC_WRONG_CODE:
            case CH_COIN_CODE:
            case ANALYZE_DATA_CODE:
            case REVIEW_LOG_CODE:
            case PROP_LOG_CODE:
            case PROP_CONFIG_CODE:
            case WRITING_RECORD_CODE:
                return "vnd.android.cursor.dir/com.elrotro.provider";
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // db.insert returns -1 on failure; the block at the end uses that value to choose between
        // returning the new row URI and returning null.
        long id = 0;
        // 为 true 时不通知原始 uri
        boolean notifyRoot = false;
        switch (uriMatcher.match(uri)) {
            case REC_CLASS_CODE:
                // A random UUID string becomes play_id only when the caller gave none, so callers
                // can still supply their own id; the caller's ContentValues object is modified in
                // place.
                if (!values.containsKey("play_id")) {
                    values.put("play_id", UUID.randomUUID().toString());
                }
                id = db.insert(REC_CLASS_TABLE, null, values);
                break;
            case REC_CH_CODE:
                if (!values.containsKey("play_id")) {
                    values.put("play_id", UUID.randomUUID().toString());
                }
                id = db.insert(REC_CH_TABLE, null, values);
                break;
            case REC_WRONG_CODE:
                if (!values.containsKey("play_id")) {
                    values.put("play_id", UUID.randomUUID().toString());
                }
                id = db.insert(REC_WRONG_TABLE, null, values);
                break;
            case CH_COIN_CODE:
                // Coin rows are written only for a positive u_ch_coin; for example, a value of 0
                // or a missing key sets id to -1, so nothing is inserted, no notification fires
                // and null is returned.
                if (values.containsKey("u_ch_coin") &&
                        values.getAsInteger("u_ch_coin") > 0)
                    id = db.insert(CH_COIN_TABLE, null, values);
                else
                    id = -1;
                break;
            case ANALYZE_DATA_CODE:
                id = db.insert(ANALYZE_DATA_TABLE, null, values);
                break;
            //同步
            case UPDATE_CLASS_CODE:
                // Plain writes flag the row for sync and stamp the current time, overriding any
                // values the caller set; on success an extra notification goes to the table URI
                // plus an "update" segment, before the general notifications at the end.
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(UPDATE_CLASS_TABLE, null, values);
                if (-1 != id)
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
                break;
            case UPDATE_CH_CODE:
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(UPDATE_CH_TABLE, null, values);
                if (-1 != id)
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
                break;
            //初始化同步
            case UPDATE_CLASS_INIT_CODE:
                // Init inserts stamp the time but leave is_need_sync to the caller, and they skip
                // the plain table-URI notification.
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(UPDATE_CLASS_TABLE, null, values);
                notifyRoot = true;
                break;
            case UPDATE_CH_INIT_CODE:
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(UPDATE_CH_TABLE, null, values);
                notifyRoot = true;
                break;
            //基础信息
            case BABY_INFO_CODE:
                id = db.insert(BABY_INFO_TABLE, null, values);
                break;
            //物品配置
            case PROP_CONFIG_CODE:
                id = db.insert(PROP_CONFIG_TABLE, null, values);
                break;
            //物品日志
            case PROP_LOG_INIT_CODE:
                // This table uses the camel-case column isNeedSync; init rows are forced to 0,
                // while the plain PROP_LOG branch leaves the column to the caller.
                values.put("isNeedSync", 0);
                id = db.insert(PROP_LOG_TABLE, null, values);
                notifyRoot = true;
                break;
            case PROP_LOG_CODE:
                id = db.insert(PROP_LOG_TABLE, null, values);
                break;
            //复习日志表
            case REVIEW_LOG_INIT_CODE: {
                values.put("is_need_sync", 0);
                // clzId and clzType mirror each other: if only one is given, it is copied as a
                // string into the other, so clzType 3 yields clzId "3". If both or neither are
                // present, nothing changes.
                if (!values.containsKey("clzId") && values.containsKey("clzType")) {
                    values.put("clzId", values.get("clzType") + "");
                }
                if (!values.containsKey("clzType") && values.containsKey("clzId")) {
                    values.put("clzType", values.get("clzId") + "");
                }
                id = db.insert(REVIEW_LOG_TABLE, null, values);
                notifyRoot = true;
                break;
            }
            case REVIEW_LOG_CODE: {
                // Each timestamp defaults to now only when it is absent; the two currentTimeMillis
                // calls are separate and can differ slightly.
                if (!values.containsKey("createTime")) {
                    values.put("createTime", System.currentTimeMillis());
                }
                if (!values.containsKey("updateTime")) {
                    values.put("updateTime", System.currentTimeMillis());
                }
                if (!values.containsKey("clzId") && values.containsKey("clzType")) {
                    values.put("clzId", values.get("clzType") + "");
                }
                if (!values.containsKey("clzType") && values.containsKey("clzId")) {
                    values.put("clzType", values.get("clzId") + "");
                }
                id = db.insert(REVIEW_LOG_TABLE, null, values);
                break;
            }
            //书写记录表
            case WRITING_RECORD_INIT_CODE: {
                // Init writing records get the same endTime and pkgName defaults as plain ones but
                // no extra "update" notification; notifyRoot stays false, so the table URI is
                // still notified.
                if (!values.containsKey("endTime")) {
                    values.put("endTime", System.currentTimeMillis());
                }
                if (!values.containsKey("pkgName")) {
                    // The default package name is this app's own, taken from the provider's
                    // Context.
                    String pkgName = getContext().getPackageName();
                    values.put("pkgName", pkgName);
                }

                id = db.insert(WRITING_RECORD_TABLE, null, values);
            }
            break;
            case WRITING_RECORD_CODE: {
                if (!values.containsKey("endTime")) {
                    values.put("endTime", System.currentTimeMillis());
                }
                if (!values.containsKey("pkgName")) {
                    String pkgName = getContext().getPackageName();
                    values.put("pkgName", pkgName);
                }

                id = db.insert(WRITING_RECORD_TABLE, null, values);
                if (-1 != id)
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
            }
            break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }

        // On success the table URI is notified unless notifyRoot is set, and the row URI is always
        // notified. For example, inserting row 7 through .../rec_ch notifies .../rec_ch and
        // .../rec_ch/7 and returns .../rec_ch/7.
        if (-1 != id) {
            if (!notifyRoot)
                getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, id), null);
            return ContentUris.withAppendedId(uri, id);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is passed through unchanged, so a null selection deletes every
        // row in the table; the /init codes have no branch here and throw.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case REC_CLASS_CODE:
                count = db.delete(REC_CLASS_TABLE, selection, selectionArgs);
                break;
            case REC_CH_CODE:
                count = db.delete(REC_CH_TABLE, selection, selectionArgs);
                break;
            case REC_WRONG_CODE:
                count = db.delete(REC_WRONG_TABLE, selection, selectionArgs);
                break;
            case CH_COIN_CODE:
                count = db.delete(CH_COIN_TABLE, selection, selectionArgs);
                break;
            case ANALYZE_DATA_CODE:
                count = db.delete(ANALYZE_DATA_TABLE, selection, selectionArgs);
                break;
            //同步
            case UPDATE_CLASS_CODE:
                count = db.delete(UPDATE_CLASS_TABLE, selection, selectionArgs);
                break;
            case UPDATE_CH_CODE:
                count = db.delete(UPDATE_CH_TABLE, selection, selectionArgs);
                break;
            //基础信息
            case BABY_INFO_CODE:
                count = db.delete(BABY_INFO_TABLE, selection, selectionArgs);
                break;
            //物品配置
            case PROP_CONFIG_CODE:
                count = db.delete(PROP_CONFIG_TABLE, selection, selectionArgs);
                break;
            //物品日志
            case PROP_LOG_CODE:
                count = db.delete(PROP_LOG_TABLE, selection, selectionArgs);
                break;
            //复习日志表
            case REVIEW_LOG_CODE:
                count = db.delete(REVIEW_LOG_TABLE, selection, selectionArgs);
                break;
            //书写记录表
            case WRITING_RECORD_CODE:
                count = db.delete(WRITING_RECORD_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }

        // Listeners are told through the table URI plus a "delete" segment, not the table URI
        // itself, and only when at least one row was removed.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("delete").build(), null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case REC_CLASS_CODE:
                // The rec tables always overwrite "time" with now on update, even when the caller
                // set it.
                values.put("time", System.currentTimeMillis());
                count = db.update(REC_CLASS_TABLE, values, selection, selectionArgs);
                break;
            case REC_CH_CODE:
                values.put("time", System.currentTimeMillis());
                count = db.update(REC_CH_TABLE, values, selection, selectionArgs);
                break;
            case REC_WRONG_CODE:
                values.put("time", System.currentTimeMillis());
                count = db.update(REC_WRONG_TABLE, values, selection, selectionArgs);
                break;
            case CH_COIN_CODE:
                count = db.update(CH_COIN_TABLE, values, selection, selectionArgs);
                break;
            case ANALYZE_DATA_CODE:
                count = db.update(ANALYZE_DATA_TABLE, values, selection, selectionArgs);
                break;
            //同步
            case UPDATE_CLASS_CODE:
                // As in insert, a plain update forces the sync flag to 1 and refreshes
                // modification_time, so any edit through this URI marks the row for sync.
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(UPDATE_CLASS_TABLE, values, selection, selectionArgs);
                break;
            case UPDATE_CH_CODE:
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(UPDATE_CH_TABLE, values, selection, selectionArgs);

                break;
            //初始化同步
            case UPDATE_CLASS_INIT_CODE:
                // Init updates refresh modification_time but leave is_need_sync as the caller gave
                // it.
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(UPDATE_CLASS_TABLE, values, selection, selectionArgs);
                break;

            case UPDATE_CH_INIT_CODE:
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(UPDATE_CH_TABLE, values, selection, selectionArgs);
                break;

            //基础信息
            case BABY_INFO_CODE:
                count = db.update(BABY_INFO_TABLE, values, selection, selectionArgs);
                break;
            //物品配置
            case PROP_CONFIG_CODE:
                count = db.update(PROP_CONFIG_TABLE, values, selection, selectionArgs);
                break;
            //物品日志
            case PROP_LOG_INIT_CODE:
            case PROP_LOG_CODE: {
                // Both PROP_LOG codes share this branch. isNeedSync defaults to 1 on update unless
                // the caller sets it, so a caller that passes 0 keeps 0.
                if (!values.containsKey("isNeedSync")) {
                    values.put("isNeedSync", 1);
                }
                count = db.update(PROP_LOG_TABLE, values, selection, selectionArgs);
                break;
            }
            //复习日志表
            case REVIEW_LOG_INIT_CODE: {
                // Init updates clear the sync flag, while the plain REVIEW_LOG branch below sets
                // it to 1; both default updateTime to now and mirror clzId and clzType the same
                // way insert does.
                values.put("is_need_sync", 0);
                if (!values.containsKey("updateTime")) {
                    values.put("updateTime", System.currentTimeMillis());
                }
                if (!values.containsKey("clzId") && values.containsKey("clzType")) {
                    values.put("clzId", values.get("clzType") + "");
                }
                if (!values.containsKey("clzType") && values.containsKey("clzId")) {
                    values.put("clzType", values.get("clzId") + "");
                }
                count = db.update(REVIEW_LOG_TABLE, values, selection, selectionArgs);
                break;
            }
            case REVIEW_LOG_CODE: {
                values.put("is_need_sync", 1);
                if (!values.containsKey("updateTime")) {
                    values.put("updateTime", System.currentTimeMillis());
                }
                if (!values.containsKey("clzId") && values.containsKey("clzType")) {
                    values.put("clzId", values.get("clzType") + "");
                }
                if (!values.containsKey("clzType") && values.containsKey("clzId")) {
                    values.put("clzType", values.get("clzId") + "");
                }
                count = db.update(REVIEW_LOG_TABLE, values, selection, selectionArgs);
                break;
            }
            //书写记录表
            case WRITING_RECORD_INIT_CODE:
            case WRITING_RECORD_CODE: {
                // Both writing-record codes share this branch, which only fills pkgName when it is
                // missing; endTime is not defaulted on update.
                if (!values.containsKey("pkgName")) {
                    String pkgName = getContext().getPackageName();
                    values.put("pkgName", pkgName);
                }
                count = db.update(WRITING_RECORD_TABLE, values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }

        // Any non-zero update count notifies the table URI plus an "update" segment; the plain
        // table URI is not notified here.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
        return count;
    }

    /**
     * A path starting with /assets/ is served from the app's assets, so .../assets/sounds/a.mp3
     * opens "sounds/a.mp3". openFd failures are rethrown as FileNotFoundException, and other paths
     * fall through to the base implementation.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            if (uri.getPath().startsWith("/assets/"))
                return getContext().getAssets().openFd(uri.getPath().replace("/assets/", ""));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return super.openAssetFile(uri, mode);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }
}
