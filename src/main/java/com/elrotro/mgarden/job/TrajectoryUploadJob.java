/*
 * Uploads the handwriting trajectories stored for one user and, once the server accepts them,
 * queues a WritingRecordDeleteJob for the uploaded record ids. The constructor's who argument is
 * both the user id and part of the job's single id, and onRun proceeds only while that user is
 * still the signed-in one. buildTrajectoryPayload reads every writing_record row of the user,
 * splits the rows into the "wri" and "cus" lists, and fills writingIds, which onRun then passes on
 * for deletion. Failures are logged and retried with backoff.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Response;

/**
 * 用户书写轨迹数据上传Job
 */
public class TrajectoryUploadJob
        extends Job {

    String uid;
    /**
     * Filled by buildTrajectoryPayload and read after a successful upload, so the payload must be
     * built in the same run before the post.
     */
    private HashSet<String> writingIds = new HashSet<>();

    public TrajectoryUploadJob(final String who) {
        super(new Params(500).requireNetwork().addTags(who, TrajectoryUploadJob.class.getSimpleName(), TrajectoryUploadJob.class.getSimpleName() + "@" + who)
                .setSingleId(TrajectoryUploadJob.class.getSimpleName() + "@" + who).persist());
        this.uid = who;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // When another user is signed in now, nothing is sent and the job ends normally, leaving
        // the records in place.
        if (this.uid.equalsIgnoreCase(currentUid)) {
            HashMap<String, ArrayList<HashMap<String, Object>>> payload = buildTrajectoryPayload();
            // 上传数据
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", this.uid);
            params.put("token", PreferenceUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            params.put("data", JSONObject.toJSONString(payload));
            params.put("pkgName", "com.elrotro.pinyin");
            Response response = HttpRequests.postForm("https://cloud.edu-vendor.example:7776/das/updateClassHandWrite", params);
            if (response.isSuccessful()) {
                String content = response.body().string();
                BResponceBean bean = JSONObject.parseObject(content, BResponceBean.class);
                Logger.i("轨迹同步：" + bean.getDescription());
                // Only a result of 1 triggers the deletion; any other result or an HTTP error
                // keeps the records.
                if (1 == bean.getResult()) {
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new WritingRecordDeleteJob(writingIds));
                }
            } else {
                Logger.i("轨迹同步：" + response.code() + ":" + response.message());
                response.close();
            }
        }
    }


    private HashMap<String, ArrayList<HashMap<String, Object>>> buildTrajectoryPayload() {
        HashMap<String, ArrayList<HashMap<String, Object>>> payload = new HashMap<>();
        ArrayList<HashMap<String, Object>> wri = new ArrayList<>();
        ArrayList<HashMap<String, Object>> cus = new ArrayList<>();
        payload.put("wri", wri);
        payload.put("cus", cus);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Cursor cursor = null;
        if (resolver != null) {
            try {
                // TODO 目前全部提交
                cursor = resolver.query(Uri.parse("content://com.elrotro.pinyin.provider/writing_record"), null, "uid = ?", new String[]{uid}, null);
                // When no rows are found, both lists stay empty and onRun still posts them.
                if (cursor != null && cursor.getCount() != 0) {
                    writingIds.clear();
                    while (cursor.moveToNext()) {
                        // 收集_id
                        writingIds.add(cursor.getString(cursor.getColumnIndex("_id")));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        String traj = cursor.getString(cursor.getColumnIndex("traj"));
                        if (TextUtils.isEmpty(traj)) continue;
                        HashMap<String, Object> object = new HashMap<>();
                        object.put("clzId", cursor.getString(cursor.getColumnIndex("clzId")));
                        object.put("pkgName", cursor.getString(cursor.getColumnIndex("pkgName")));
                        object.put("clzType", cursor.getString(cursor.getColumnIndex("clzType")));
                        object.put("unitName", cursor.getString(cursor.getColumnIndex("unitName")));
                        object.put("playId", cursor.getString(cursor.getColumnIndex("playId")));
                        object.put("startTime", cursor.getLong(cursor.getColumnIndex("startTime")));
                        object.put("endTime", cursor.getLong(cursor.getColumnIndex("endTime")));
                        object.put("isExit", cursor.getInt(cursor.getColumnIndex("isExit")));
                        // Type 0 rows go to "wri" and every other type goes to "cus", but
                        // customStatus is added only for type 1, so a type 2 row, for example,
                        // lands in "cus" without it.
                        if (1 == type) {
                            object.put("customStatus", cursor.getInt(cursor.getColumnIndex("customStatus")));
                        }
                        object.put("traj", traj);
                        ((0 == type) ? wri : cus).add(object);
                    }
                }
            } finally {
                // The finally block closes the cursor even when a column lookup throws, before the
                // exception reaches the retry logic.
                CursorUtils.close(cursor);
            }
        }
        return payload;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        Logger.i("用户轨迹数据同步异常：" + t.getMessage());
        // The backoff starts at 10 seconds and grows with each run, within the limit of 3 set by
        // getRetryLimit.
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000); // 10s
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
}
