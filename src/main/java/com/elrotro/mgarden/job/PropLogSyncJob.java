/*
 * Marks prop log rows as synced by setting isNeedSync to "0" through the prop_log/init provider
 * path, matching each row on propCount, uid, propId and clzId taken from the entries under
 * "propLogs". When the batch holds exactly 20 entries, it queues a PropLogUploadJob for the uid
 * stored in preferences, so another upload follows a full batch.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class PropLogSyncJob extends Job {

    /**
     * Only the "propLogs" key is read; each entry must carry the four columns used in the update
     * selection.
     */
    private Map<String ,ArrayList<Map<String ,String>>> logData;

    public PropLogSyncJob(Map< String ,ArrayList<Map<String ,String>>> logData) {
        super(new Params(0).persist().setSingleId(UUID.randomUUID().toString()));
        this.logData = logData;
    }

    @Override
    public void onRun() throws Throwable {
        if (logData == null || !logData.containsKey("propLogs")){
            return;
        }

        ArrayList<Map<String ,String>> propLogs = logData.get("propLogs");
        // An empty or absent list returns before touching the provider and before any follow-up
        // upload is queued.
        if (propLogs == null || propLogs.size() == 0){
            return;
        }
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // One ContentValues serves every update, since only the sync flag changes and the row is
        // chosen by the selection.
        ContentValues values = new ContentValues(1);
        values.put("isNeedSync", "0");
        if ( contentResolver != null){
            Uri propLogUri = Uri.parse("content://com.elrotro.pinyin.provider/prop_log/init");
            for (Map<String ,String > map : propLogs){
                // Each update is caught on its own, so a failing row does not stop the remaining
                // ones from being marked.
                try{
                    contentResolver.update(propLogUri ,values ,"propCount = ? AND uid = ? AND propId = ? AND clzId = ?",
                            new String[]{map.get("propCount") ,map.get("uid") ,map.get("propId") ,map.get("clzId")});
                } catch (Exception e) {

                }

            }

        }

        // Only an exact count triggers the follow-up: 20 entries queue a new upload job, while 19
        // or 21 do not.
        if (20 == propLogs.size()){
            MTJobManager.getInstance(getApplicationContext())
                    .addJobInBackground(new PropLogUploadJob(PreferenceUtils.getString(getApplicationContext() ,"SP_UID_KEY")));
        }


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
        // With a retry limit of 1, a throw cancels the job rather than re-marking rows.
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {

    }
}
