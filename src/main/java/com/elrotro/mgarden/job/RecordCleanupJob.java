/*
 * Deletes local play records for a cleanup batch: rows in rec_class, rec_ch and rec_wrong, matched
 * by the play_id of the entries under "cls", "ch" and "errs", in that order. The job is persisted
 * under a random single id and is cancelled instead of retried when onRun throws.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RecordCleanupJob extends Job {
    Map<String, List<Map<String, String>>> cleanupData;
    protected RecordCleanupJob(Map<String, List<Map<String, String>>> cleanupData) {
        super(new Params(0).setSingleId(UUID.randomUUID().toString()).persist());
        this.cleanupData = cleanupData;
    }

    @Override
    public void onRun() throws Throwable {
        // Only a null map returns early; each of the three keys must map to a list, because the
        // loops iterate the looked-up value directly.
        if(cleanupData == null) {
            return;
        }

        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // Deletes run one play_id at a time; a throw here cancels the job before the chapter and
        // wrong tables are reached.
        for(Map<String, String> classRec : cleanupData.get("cls")) {
            contentResolver.delete(Uri.parse("content://com.elrotro.pinyin.provider/rec_class"), "play_id = ?", new String[]{classRec.get("play_id")});
        }
        for(Map<String, String> chRec : cleanupData.get("ch")) {
            contentResolver.delete(Uri.parse("content://com.elrotro.pinyin.provider/rec_ch"), "play_id = ?", new String[]{chRec.get("play_id")});
        }
        for(Map<String, String> errRec : cleanupData.get("errs")) {
            contentResolver.delete(Uri.parse("content://com.elrotro.pinyin.provider/rec_wrong"), "play_id = ?", new String[]{errRec.get("play_id")});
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
        // A cancelled run leaves any deletes already made in place.
        return RetryConstraint.CANCEL;
    }
}
