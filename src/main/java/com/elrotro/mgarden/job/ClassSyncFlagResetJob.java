/*
 * Clears the is_need_sync flag on locally stored class and chapter rows through the content
 * provider's update endpoints. The constructor stores a map whose "cls" list holds class rows and
 * whose "ch" list holds chapter rows, each row a map of column values. onRun walks both lists and
 * issues one update per entry. Each job gets a random single id, so separate instances are never
 * merged, and any exception cancels the job instead of retrying it.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClassSyncFlagResetJob
        extends Job {

    /**
     * Keyed by "cls" and "ch"; either key may be absent or map to an empty list, and that part is
     * then skipped.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> classAndChapterRecords;

    protected ClassSyncFlagResetJob(HashMap<String, ArrayList<HashMap<String, String>>> classAndChapterRecords) {
        super(new Params(0).persist().setSingleId(UUID.randomUUID().toString()));
        this.classAndChapterRecords = classAndChapterRecords;
    }

    @Override
    public void onRun() throws Throwable {
        if (classAndChapterRecords != null) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("is_need_sync", 0); // 不需要同步
            ArrayList<HashMap<String, String>> clz = classAndChapterRecords.get("cls");
            if (clz != null && clz.size() > 0) {
                for (Map<String, String> item : clz) {
                    // The modification_time <= ? bound leaves a row flagged when it changed after
                    // the recorded time, so a newer edit still gets synced.
                    resolver.update(Uri.parse("content://com.elrotro.pinyin.provider/update_class/init"), values, "uid = ? AND u_cls_id = ? AND modification_time <= ?", new String[]{item.get("uid"), item.get("u_cls_id"), item.get("modification_time")});
                }
            }
            ArrayList<HashMap<String, String>> ch = classAndChapterRecords.get("ch");
            if (ch != null && ch.size() > 0) {
                for (Map<String, String> item : ch) {
                    // Chapter rows are matched on u_ch_id as well as uid and u_cls_id, under the
                    // same time bound.
                    resolver.update(Uri.parse("content://com.elrotro.pinyin.provider/update_ch/init"), values, "uid = ? AND u_cls_id = ? AND u_ch_id = ? AND modification_time <= ?", new String[]{item.get("uid"), item.get("u_cls_id"), item.get("u_ch_id"), item.get("modification_time")});
                }
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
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
}
