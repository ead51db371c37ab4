/*
 * Deletes sensor event rows by uuid once the given delay has passed, as a persisted job. Each
 * instance gets a random single id, so jobs are never merged with one another. It issues one
 * delete per uuid, and a failure cancels the job instead of retrying it.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.provider.SensorsDataHelper;

import java.util.HashSet;
import java.util.UUID;

/**
 * Deletes the uploaded sensor events by uuid, after the given delay.
 */
public class SensorDataCleanJob extends Job {

    private HashSet<String> uuids;

    /**
     * Protected, so only this package and subclasses can create it.
     */
    protected SensorDataCleanJob(HashSet<String> uuids, long delayInMs) {
        super(new Params(0).setSingleId(UUID.randomUUID().toString()).delayInMs(delayInMs).persist());
        this.uuids = uuids;
    }

    @Override
    public void onRun() throws Throwable {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        for (String uuid : uuids) {
            // One delete per uuid; an empty set deletes nothing.
            contentResolver.delete(SensorsDataHelper.sensorsDataUri, "uuid = ?", new String[]{uuid});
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
        // Any throw cancels the job, so uuids after the failing one are left undeleted.
        return RetryConstraint.CANCEL;
    }
}
