/*
 * Deletes local coin rows through the app's content provider after a cleanup batch, using the
 * u_time value of each entry under "cls_coin" to pick the ch_coin rows to remove. The job is
 * persisted, runs once and is cancelled instead of retried when onRun throws.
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

public class CoinCleanupJob extends Job {
    Map<String, List<Map<String, String>>> cleanupData;
    protected CoinCleanupJob(Map<String, List<Map<String, String>>> cleanupData) {
        // A fresh random single id keeps every instance from being merged with another, and
        // persist() lets a queued job survive a process restart.
        super(new Params(0).setSingleId(UUID.randomUUID().toString()).persist());
        this.cleanupData = cleanupData;
    }

    @Override
    public void onRun() throws Throwable {
        // A batch without the "cls_coin" key is a no-op, so callers may pass cleanup maps meant
        // for other jobs.
        if(cleanupData == null || !cleanupData.containsKey("cls_coin")) {
            return;
        }

        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        for(Map<String, String> coinRec : cleanupData.get("cls_coin")) {
            // Each entry issues its own delete, so one u_time can remove several rows if they
            // share that time.
            contentResolver.delete(Uri.parse("content://com.elrotro.pinyin.provider/ch_coin"), "u_time = ?", new String[]{coinRec.get("u_time")});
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
        // Together with the retry limit of 1, a thrown exception ends the job, and deletes already
        // made stay done.
        return RetryConstraint.CANCEL;
    }
}
