/*
 * Merges chapter and class records into the update_ch and update_class provider tables, then moves
 * rows owned by an old uid to the target uid. onRun calls pushChapterRecords, pushClassRecords and
 * transferUserData in that order, then notifies observers of update_class/update even if a step
 * throws. Both push methods index existing rows by a key, overwrite only matching rows whose
 * is_need_sync is 0, and bulk insert unmatched records with is_need_sync 0. The single id includes
 * the target uid, so jobs for the same target are de-duplicated by the queue.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.utils.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 1.章节数据
 * 2.班级数据
 * 3.将旧用户的数据转移到新用户
 */
public class UpdateSyncJob extends Job {

    public UpdateSyncJob(String targetUid, String oldUid, ArrayList<HashMap<String, String>> chapterRecords, ArrayList<HashMap<String, String>> classRecords) {
        // Priority 1000 places this job ahead of the priority 0 jobs in this package.
        super(new Params(1000).persist().setSingleId(UpdateSyncJob.class.getName()+targetUid));
        this.targetUid = targetUid;
        this.sourceUid = oldUid;
        this.chapterRecords = chapterRecords;
        this.classRecords = classRecords;
    }

    /**
     * sourceUid names the previous owner whose rows transferUserData reassigns; an empty value or
     * one equal to targetUid skips that step.
     */
    String sourceUid;
    String targetUid;
    /**
     * Each record maps column names to values; the push methods copy only keys that are columns of
     * the provider's cursor.
     */
    ArrayList<HashMap<String, String>> chapterRecords;
    ArrayList<HashMap<String, String>> classRecords;

    private void pushChapterRecords() {

        if(chapterRecords != null && chapterRecords.size() > 0) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                // Only rows of the first record's uid are loaded, so every record is expected to
                // share that uid; a record with another uid never matches a key and is inserted as
                // new.
                cursor = contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/update_ch"), null, "uid = ?", new String[]{chapterRecords.get(0).get("uid")}, null);
                // Both maps share one key: one holds the row's is_need_sync flag, the other its
                // _id for the update selection.
                HashMap<String, Integer> map2NeedSync = new HashMap<>();
                HashMap<String, Integer> map2RecID = new HashMap<>();
                StringBuilder keyBuilder = new StringBuilder();
                // The key joins uid, u_cls_id and u_ch_id with a separator, so "7", "12", "3" and
                // "7", "1", "23" stay apart.
                while (cursor.moveToNext()) {
                    keyBuilder.delete(0, keyBuilder.length());
                    keyBuilder.append(cursor.getString(cursor.getColumnIndex("uid"))).append('|');
                    keyBuilder.append(cursor.getString(cursor.getColumnIndex("u_cls_id"))).append('|');
                    keyBuilder.append(cursor.getString(cursor.getColumnIndex("u_ch_id")));
                    String recKey = keyBuilder.toString();

                    // If two provider rows share a key, the later one replaces the earlier in both
                    // maps.
                    map2NeedSync.put(recKey, cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                    map2RecID.put(recKey, cursor.getInt(cursor.getColumnIndex("_id")));
                }

                // Column names are read before the cursor closes and act as a whitelist: a record
                // key like "extra" that is not a column is never written.
                String[] cols = cursor.getColumnNames();
                CursorUtils.close(cursor);

                ContentValues contentValues = new ContentValues();
                ArrayList<ContentValues> arrayList = new ArrayList<>();
                Uri uri = Uri.parse("content://com.elrotro.pinyin.provider/update_ch/init");
                for (Map<String, String> rec : chapterRecords) {
                    keyBuilder.delete(0, keyBuilder.length());
                    keyBuilder.append(rec.get("uid")).append('|');
                    keyBuilder.append(rec.get("u_cls_id")).append('|');
                    keyBuilder.append(rec.get("u_ch_id"));
                    String recKey = keyBuilder.toString();
                    if (map2NeedSync.containsKey(recKey)) {
                        // A nonzero is_need_sync leaves the local row untouched, so incoming data
                        // only overwrites rows flagged 0.
                        if (map2NeedSync.get(recKey) != 0)
                            continue;

                        // The shared ContentValues is cleared per record so values from a previous
                        // record never leak into this update.
                        contentValues.clear();
                        for (String col : cols) {
                            if (rec.containsKey(col))
                                contentValues.put(col, rec.get(col));
                        }
                        try {
                            // The int _id is turned into a string selection argument; each update
                            // is caught alone so one failure does not skip later records.
                            contentResolver.update(uri, contentValues, "_id = ?", new String[]{map2RecID.get(recKey) + ""});
                        } catch (Exception e) {

                        }
                    } else {
                        // A new ContentValues is needed per insert because the list keeps
                        // references; reusing one object would make every entry identical.
                        ContentValues cv = new ContentValues();
                        // The flag is put first, so a record that carries its own is_need_sync
                        // column overrides this 0.
                        cv.put("is_need_sync", 0);
                        for (String col : cols) {
                            if (rec.containsKey(col))
                                cv.put(col, rec.get(col));
                        }
                        arrayList.add(cv);
                    }
                }

                if (arrayList.size() > 0) {
                    ContentValues[] cvs = new ContentValues[arrayList.size()];
                    arrayList.toArray(cvs);
                    // All new records go to the provider in a single bulkInsert on the init path.
                    contentResolver.bulkInsert(uri, cvs);
                }
            } catch (Exception e) {

            } finally {
                // Any exception above ends the method quietly, leaving later records unprocessed;
                // the cursor is still closed here.
                CursorUtils.close(cursor);
            }

        }
    }

    /**
     * Same merge scheme as pushChapterRecords, keyed by uid and u_cls_id against update_class.
     */
    private void pushClassRecords() {
        if(classRecords != null && classRecords.size() > 0) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                cursor = contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/update_class"), null, "uid = ?", new String[]{classRecords.get(0).get("uid")}, null);
                HashMap<String, Integer> map2NeedSync = new HashMap<>();
                HashMap<String, Integer> map2RecID = new HashMap<>();
                StringBuilder keyBuilder = new StringBuilder();
                while (cursor.moveToNext()) {
                    keyBuilder.delete(0, keyBuilder.length());
                    // The key joins uid and u_cls_id with no separator, e.g. "7" and "12" give
                    // "712"; record keys below are built the same way so they match.
                    keyBuilder.append(cursor.getString(cursor.getColumnIndex("uid")));
                    keyBuilder.append(cursor.getString(cursor.getColumnIndex("u_cls_id")));
                    String recKey = keyBuilder.toString();

                    map2NeedSync.put(recKey, cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                    map2RecID.put(recKey, cursor.getInt(cursor.getColumnIndex("_id")));
                }

                String[] cols = cursor.getColumnNames();
                CursorUtils.close(cursor);


                ContentValues contentValues = new ContentValues();
                ArrayList<ContentValues> arrayList = new ArrayList<>();
                Uri uri = Uri.parse("content://com.elrotro.pinyin.provider/update_class/init");
                for (Map<String, String> rec : classRecords) {
                    keyBuilder.delete(0, keyBuilder.length());
                    keyBuilder.append(rec.get("uid"));
                    keyBuilder.append(rec.get("u_cls_id"));
                    String recKey = keyBuilder.toString();
                    if (map2NeedSync.containsKey(recKey)) {
                        if (map2NeedSync.get(recKey) != 0)
                            continue;

                        contentValues.clear();
                        for (String col : cols) {
                            if (rec.containsKey(col))
                                contentValues.put(col, rec.get(col));

                            try {
                                contentResolver.update(uri, contentValues, "_id = ?", new String[]{map2RecID.get(recKey) + ""});
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        // Unmatched class records get their own ContentValues with is_need_sync 0,
                        // which a record column of the same name can override.
                        ContentValues cv = new ContentValues();
                        cv.put("is_need_sync", 0);
                        for (String col : cols) {
                            if (rec.containsKey(col))
                                cv.put(col, rec.get(col));
                        }
                        arrayList.add(cv);
                    }
                }

                if (arrayList.size() > 0) {
                    ContentValues[] cvs = new ContentValues[arrayList.size()];
                    arrayList.toArray(cvs);
                    contentResolver.bulkInsert(uri, cvs);
                }
            } catch (Exception e) {

            } finally {
                CursorUtils.close(cursor);
            }

        }
    }

    /**
     * Moves classes, then chapters, from sourceUid to targetUid, but only those the target lacks.
     * For example, if the source has classes A and B and the target already has B, only A's row
     * gets the new uid, and B's source row stays under the old uid.
     */
    private void transferUserData() {
        if(TextUtils.isEmpty(sourceUid) || TextUtils.equals(sourceUid, targetUid)) {
            return;
        }

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            cursor = contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/update_class"), new String[]{"_id", "u_cls_id"}, "uid = ?", new String[]{sourceUid}, null);
            HashMap<String, Integer> oldClasses = new HashMap<>();
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    // Maps u_cls_id to the row _id; if the source has one class id twice, the last
                    // row read wins.
                    oldClasses.put(cursor.getString(1), cursor.getInt(0));
                }
            }
            CursorUtils.close(cursor);

            if(oldClasses.size() > 0) {
                cursor = contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/update_class"), new String[]{"u_cls_id"}, "uid = ?", new String[]{targetUid}, null);
                if(cursor != null) {
                    HashSet<String> newClasses = new HashSet<>();
                    while (cursor.moveToNext()) {
                        newClasses.add(cursor.getString(0));
                    }

                    ContentValues updateValues = new ContentValues();
                    updateValues.put("uid", targetUid);
                    Uri updateClassUri = Uri.parse("content://com.elrotro.pinyin.provider/update_class");
                    for(String key : oldClasses.keySet()) {
                        if(!newClasses.contains(key)) {
                            // Updating by _id changes exactly the one source row for this class.
                            contentResolver.update(updateClassUri, updateValues, "_id=?", new String[]{"" + oldClasses.get(key)});
                        }
                    }
                }
            }

            // The class map is reused for chapters, keyed by u_cls_id and u_ch_id joined with a separator.
            oldClasses.clear();
            // Closes the target-class cursor from the step above before the variable is reused for
            // chapters.
            CursorUtils.close(cursor);
            cursor = contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/update_ch"), new String[]{"_id", "u_cls_id", "u_ch_id"}, "uid = ?", new String[]{sourceUid}, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    // Chapter keys pair u_cls_id and u_ch_id, e.g. "3|15", and the target set
                    // below uses the same form.
                    oldClasses.put(cursor.getString(1) + "|" + cursor.getString(2), cursor.getInt(0));
                }
                CursorUtils.close(cursor);

                if(oldClasses.size() > 0) {
                    cursor = contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/update_ch"), new String[]{"u_cls_id", "u_ch_id"}, "uid = ?", new String[]{targetUid}, null);
                    if(cursor != null) {
                        HashSet<String> newChs = new HashSet<>();
                        while (cursor.moveToNext()) {
                            newChs.add(cursor.getString(0) + "|" + cursor.getString(1));
                        }

                        ContentValues updateValues = new ContentValues();
                        updateValues.put("uid", targetUid);
                        Uri updateChUri = Uri.parse("content://com.elrotro.pinyin.provider/update_ch");
                        for(String key : oldClasses.keySet()) {
                            if(!newChs.contains(key)) {
                                // As with classes, only chapters missing from the target move, one
                                // row by _id each.
                                contentResolver.update(updateChUri, updateValues, "_id=?", new String[]{"" + oldClasses.get(key)});
                            }
                        }
                    }
                }
            }

        } catch(Exception e) {

        } finally {
            // Any exception stops the transfer where it is, with earlier updates kept; the cursor
            // is closed either way.
            CursorUtils.close(cursor);
        }
    }

    @Override
    public void onRun() throws Throwable {
        try {
            pushChapterRecords();
            pushClassRecords();
            transferUserData();
        } finally {
            // The notify sits in finally so observers of update_class/update hear of changes even
            // when a step throws.
            getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://com.elrotro.pinyin.provider/update_class").buildUpon().appendPath("update").build(), null);
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // With a retry limit of 1, a throw cancels the job and it is not run again.
        return RetryConstraint.CANCEL;
    }
}
