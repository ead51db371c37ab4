/*
 * Uploads locally recorded analytics events in batches of up to 20 and, once the server accepts a
 * batch, queues a SensorDataCleanJob with the uuids of the rows sent. onRun builds the payload
 * through buildSensorDataPayload, which also refills the uuids field. It then posts the payload as
 * form fields together with the stored user id. The cleanup relies on uuids holding exactly the
 * batch that was just posted. Rows beyond the first 20 stay stored for a later run.
 */
package com.elrotro.mgarden.job;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.provider.SensorsDataHelper;
import com.elrotro.mgarden.utils.CursorUtils;
import com.elrotro.mgarden.utils.DeviceUtils;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Response;

public class SensorDataUploadJob
        extends Job {
    /**
     * Uuids of the rows in the latest payload; it is rebuilt on every run, so a retry does not
     * carry ids over from an earlier attempt.
     */
    private HashSet<String> uuids = new HashSet<>();

    public SensorDataUploadJob(final String who) {
        // Priority 500, needs a network and is persisted; the single id built from who stops a
        // second job for the same caller from being queued while one is still waiting.
        super(new Params(500).requireNetwork().addTags(who, SensorDataUploadJob.class.getSimpleName(), SensorDataUploadJob.class.getSimpleName() + "@" + who)
                .setSingleId(SensorDataUploadJob.class.getSimpleName() + "@" + who).persist());
    }

    @Override
    public void onRun() throws Throwable {
        // Locking on the class stops jobs for different callers from reading and uploading the
        // same rows at the same time.
        synchronized (SensorDataUploadJob.class) {
            HashMap<String, LinkedList<HashMap<String, Object>>> payload = buildSensorDataPayload();
            if (payload.size() > 0 && payload.containsKey("data")) {
                if (payload.get("data").size() > 0) {
                    // 上传数据
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY"));
                    params.put("data", JSONObject.toJSONString(payload.get("data")));
                    Response response = HttpRequests.postForm("http://www.edu-vendor.example:80/das/iOSUserLogAction_updateIosUserLog.do", params);
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        BResponceBean bean = JSONObject.parseObject(content, BResponceBean.class);
                        Logger.i("SensorData Sync：" + bean.getDescription());
                        // Only a result of 1 counts as accepted; any other result leaves the rows
                        // stored so they are sent again.
                        if (1 == bean.getResult()) {
                            // 删除已经上传的数据
                            MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new SensorDataCleanJob(uuids, 0L));
                        }
                    } else {
                        Logger.i("SensorData Sync：" + response.code() + ":" + response.message());
                        response.close();
                    }
                }
            }
        }
    }

    private HashMap<String, LinkedList<HashMap<String, Object>>> buildSensorDataPayload() {
        uuids.clear();
        HashMap<String, LinkedList<HashMap<String, Object>>> payload = new HashMap<>(1);
        LinkedList<HashMap<String, Object>> data = new LinkedList<>();
        payload.put("data", data);
        Cursor cursor = getApplicationContext().getContentResolver().query(SensorsDataHelper.sensorsDataUri, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> dataItem = new HashMap<>();
            data.add(dataItem);
            dataItem.put("actionId", cursor.getString(cursor.getColumnIndex("actionId")));
            dataItem.put("appChannel", cursor.getString(cursor.getColumnIndex("appChannel")));
            dataItem.put("time", cursor.getString(cursor.getColumnIndex("eventTime")));
            dataItem.put("appVersion", cursor.getInt(cursor.getColumnIndex("appVer")));
            dataItem.put("deviceId", DeviceUtils.getDeviceId(getApplicationContext()));
            dataItem.put("pkgName", "com.elrotro.pinyin");
            dataItem.put("uid", cursor.getInt(cursor.getColumnIndex("uid")));
            dataItem.put("systemVersion", "");
            dataItem.put("deviceType", "android");
            uuids.add(cursor.getString(cursor.getColumnIndex("uuid")));
            // The batch stops at 20 rows: with 45 stored rows, for example, this run sends 20 and
            // the other 25 stay in the store.
            if (20 == data.size()) break;
        }
        CursorUtils.close(cursor);
        return payload;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // Retries wait with exponential backoff that starts at 10 seconds, within the retry limit
        // of 3.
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
