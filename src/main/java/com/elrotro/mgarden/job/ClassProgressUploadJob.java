/*
 * Uploads one user's unsynced class and chapter progress rows from the local content provider to
 * the server, as a persistent job that needs the network. onRun first checks that the job's uid
 * still matches the uid stored in preferences. It then collects rows through queryUnsyncedClasses
 * into "cls" and "ch" lists and posts them as JSON together with the stored uid and token. On
 * result 1 it queues a ClassSyncFlagResetJob with the same data and broadcasts
 * CLASS_PROGRESS_SYNCED. An HTTP failure throws, so the queue retries with backoff, while any
 * other result is only logged.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.mhr.config.BroadcastActions;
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

public class ClassProgressUploadJob extends Job {

    private String uid;

    public ClassProgressUploadJob(String uid) {
        // Priority 500 is higher than the 0 used by the coin and study-log jobs, so this job is
        // taken first when several are waiting. The single id built from the class name and uid
        // lets the queue merge repeated adds for the same user while one is still pending.
        super(new Params(500)
                .requireNetwork()
                .delayInMs(600)
                .persist()
                .addTags(uid,ClassProgressUploadJob.class.getSimpleName(),ClassProgressUploadJob.class.getSimpleName()+"@"+uid)
                .setSingleId(ClassProgressUploadJob.class.getSimpleName()+"@"+uid));
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // A persisted job can run after the user has switched accounts. A stale uid makes the job
        // return normally, which counts as success, so no retry is scheduled.
        if(!TextUtils.equals(uid,currentUid)){
            return;
        }
        HashMap<String,ArrayList<HashMap<String,String>>> datas = queryUnsyncedClasses(currentUid);
        int recLen = 0;
        // The count covers both lists. For example, 2 class rows and 0 chapter rows give 2, so the
        // upload proceeds and "ch" is sent as an empty array.
        for(ArrayList<HashMap<String,String>> recs : datas.values()){
            recLen += recs.size();
        }
        if(recLen > 0) {
            Logger.i("开始同步课程、关卡记录信息！");
            Map<String, String> formValues = new HashMap<String, String>();
            formValues.put("uid", PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY"));
            formValues.put("token", PreferenceUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            // The data serialises to an object shaped like
            // {"cls":[{column:value,...}],"ch":[...]}, with one map per provider row.
            formValues.put("data", JSONObject.toJSONString(datas));
            Response response = HttpRequests.postForm("https://api.example:443/myt_das/gradeMarketAction_updateClassProgress.do", formValues);
            if (!response.isSuccessful()){
                // The error body is read only for logging. The IOException below makes the queue
                // call shouldReRunOnThrowable.
                Logger.i("返回：" + response.body().string());
                Logger.i("同步课程、关卡记录失败：" + response.code() + ":" + response.message());
                throw new IOException("Unexpected code " + response);
            }else{
                String resBody = response.body().string();
                BResponceBean resObj = JSONObject.parseObject(resBody,BResponceBean.class);
                Logger.i("返回：" + resBody);
                // Only result 1 counts as success. Any other value ends the run without throwing,
                // so no retry happens and the rows keep their sync flag until a later change
                // queues the job again.
                if(resObj.getResult() == 1){
                    Logger.i("同步课程、关卡记录成功！");
                    // Resetting the sync flags is handed to a separate job that receives exactly
                    // the rows that were uploaded. Rows changed after the query are therefore not
                    // part of that data.
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ClassSyncFlagResetJob(datas));
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(BroadcastActions.CLASS_PROGRESS_SYNCED));
                }else{
                    Logger.i("同步课程、关卡记录失败："+resObj.getDescription());
                }
            }
        } else {
            Logger.i("无需要同步的课程、关卡记录信息！");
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
        // Every throwable is retried, with a delay that grows with runCount from a 10 second base.
        return RetryConstraint.createExponentialBackoff(runCount, 10L * 1000);
    }

    @Override
    protected int getRetryLimit() {
        // Caps the number of runs at 3 before the queue gives up and calls onCancel.
        return RETRY_LIMIT;
    }

    private static final int RETRY_LIMIT = 3;

    /**
     * Queries update_class and then update_ch for rows of this uid whose is_need_sync is not "0".
     * It turns each row into a column-to-string map. Both the "cls" and "ch" keys are put before
     * their cursors are checked, so they are present even when a query returns null.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> queryUnsyncedClasses(String uid) {
        HashMap<String,ArrayList<HashMap<String,String>>> unsyncClasses_chs = new HashMap<>(2);
        ContentResolver cr =  getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Uri.parse("content://com.elrotro.pinyin.provider/update_class"),null,"is_need_sync != ? AND uid = ?",new String[]{"0",uid}, null);
            ArrayList<HashMap<String,String>> classes = new ArrayList<>();
            unsyncClasses_chs.put("cls", classes);
            if(cursor != null){
                String[] columns = cursor.getColumnNames();
                while(cursor.moveToNext()){
                    HashMap<String,String> temp = new HashMap<>(columns.length);
                    classes.add(temp);
                    for(String column : columns){
                        String value = cursor.getString(cursor.getColumnIndex(column));
                        // TextUtils.isEmpty covers both null and "", so such columns are left out
                        // of the map rather than sent as empty values.
                        if(!TextUtils.isEmpty(value)){
                            temp.put(column,value);
                        }
                    }
                }
            }
            // The first cursor is closed before the variable is reused for the second query. If a
            // query or read throws, the finally block closes whichever cursor the variable holds
            // at that moment.
            CursorUtils.close(cursor);

            cursor = cr.query(Uri.parse("content://com.elrotro.pinyin.provider/update_ch"),null,"is_need_sync != ? AND uid = ?",new String[]{"0",uid}, null);
            ArrayList<HashMap<String,String>> chs = new ArrayList<>();
            unsyncClasses_chs.put("ch", chs);
            if(cursor != null){
                String[] columns = cursor.getColumnNames();
                while(cursor.moveToNext()){
                    HashMap<String,String> temp = new HashMap<>(columns.length);
                    chs.add(temp);
                    for(String column : columns){
                        String value = cursor.getString(cursor.getColumnIndex(column));
                        if(!TextUtils.isEmpty(value)){
                            temp.put(column,value);
                        }
                    }
                }
            }
            CursorUtils.close(cursor);
        } finally {
            CursorUtils.close(cursor);
        }
        return unsyncClasses_chs;
    }
}
