/*
 * Deletes local writing records by _id through the provider, one delete per id in the set. Unlike
 * the other cleanup jobs here it is retried, with a retry limit of 3 and an exponential backoff
 * that starts at 10 000 ms and grows with the run count.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.UUID;

/**
 * 书写记录本地数据删除
 */
public class WritingRecordDeleteJob extends Job {

    /**
     * A set means each id is deleted only once per run.
     */
    private HashSet<String> recordIds;

    protected WritingRecordDeleteJob(HashSet<String> recordIds) {
        super(new Params(0).setSingleId(UUID.randomUUID().toString()).persist());
        this.recordIds = recordIds;
    }


    @Override
    public void onRun() throws Throwable {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        if (null == contentResolver)
            return;
        Uri uri = Uri.parse("content://com.elrotro.pinyin.provider/writing_record");
        // A re-run repeats every delete, and ids already removed simply match no row, so retries
        // are harmless.
        for (String id : recordIds) {
            contentResolver.delete(uri, "_id = ?", new String[]{ id });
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
        return 3;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The backoff delay grows from 10 000 ms as runCount rises, spacing out the retries.
        return RetryConstraint.createExponentialBackoff(runCount,10000L);
    }

}
