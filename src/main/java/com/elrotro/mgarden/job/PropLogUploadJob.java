/*
 * Uploads one batch of a user's pending prop log rows as a persisted job that needs the network.
 * onRun ends at once if the uid is no longer the signed-in one, reads at most 20 rows from the
 * content provider oldest first, and posts them as JSON with the uid and token. An HTTP failure
 * throws, so the queue retries with backoff up to the retry limit. A result of 1 queues
 * PropLogSyncJob with the same batch; any other result is only logged.
 */
package com.elrotro.mgarden.job;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.utils.CursorUtils;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Uploads up to 20 unsynced prop log rows of one uid; on result 1 PropLogSyncJob marks them synced
 * and asks for the next batch.
 */
public class PropLogUploadJob extends Job {
    private String uid;

    public PropLogUploadJob(String uid) {
        // The single id allows one pending job per uid, and persisting it means the uid must be
        // kept as a field to rebuild the job after a restart.
        super(new Params(0)
                .requireNetwork()
                .addTags(uid, PropLogUploadJob.class.getSimpleName(), PropLogUploadJob.class.getSimpleName() + "@" + uid)
                .setSingleId(PropLogUploadJob.class.getSimpleName() + "@" + uid)
                .persist());
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // A switched or signed-out user ends the job normally, which counts as done, so it is not
        // retried.
        if (!TextUtils.equals(uid, currentUid)) {
            return;
        }
        ArrayList<Map<String, String>> propLogs = new ArrayList<>();
        // Ordered by _id so each batch is the oldest pending rows; the flag is compared to "0" as
        // a string argument.
        Cursor cursor = getApplicationContext().getContentResolver().query(Uri.parse("content://com.elrotro.pinyin.provider/prop_log"),
                null, "isNeedSync != ? AND uid = ?", new String[]{"0", uid}, "_id");
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            // The size is checked before moveToNext, so the cursor never moves past the 20th row;
            // with 45 pending rows, this run sends 20.
            while (propLogs.size() < 20 && cursor.moveToNext()) {
                Map<String, String> item = new HashMap<>(columns.length);
                propLogs.add(item);
                for (String column : columns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    // Null or empty values are left out, so each map holds only the columns that
                    // have values.
                    if (!TextUtils.isEmpty(value)) {
                        item.put(column, value);
                    }
                }
            }
        }
        // Closed before the network call, so the cursor is not held during the upload.
        CursorUtils.close(cursor);
        // With nothing pending, no request is sent.
        if (propLogs.isEmpty()) {
            return;
        }
        // The data field becomes a JSON object whose propLogs key holds the row list.
        Map<String, ArrayList<Map<String, String>>> datas = new HashMap<>(1);
        datas.put("propLogs", propLogs);
        Map<String, String> formValues = new HashMap<>();
        formValues.put("uid", uid);
        formValues.put("token", PreferenceUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
        formValues.put("data", JSONObject.toJSONString(datas));
        Response response = HttpRequests.postForm("https://api.example:443/myt_das/gradeMarketAction_uploadPropLog.do", formValues);
        // The response is closed first because its body will not be read; the exception hands over
        // to shouldReRunOnThrowable.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        BResponceBean resObj = JSONObject.parseObject(response.body().string(), BResponceBean.class);
        if (resObj.getResult() == 1) {
            // The same batch object is passed on, so only the rows sent here are handed to the
            // sync job.
            MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new PropLogSyncJob(datas));
        } else {
            Logger.i("同步道具记录失败：" + resObj.getDescription());
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The backoff starts at 10 seconds for the first run and doubles with each later run.
        return RetryConstraint.createExponentialBackoff(runCount, 10L * 1000);
    }

    @Override
    protected int getRetryLimit() {
        // The job runs at most 3 times in all before the queue cancels it.
        return 3;
    }
}
