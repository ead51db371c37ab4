/*
 * Uploads the current user's study logs, covering class records, chapter records and wrong-answer
 * records, from the content provider to the server. onRun requires a non-empty stored uid and
 * token that match the job's uid. buildStudyLogMap reads every row for that uid from rec_class,
 * rec_ch and rec_wrong into the "cls", "ch" and "errs" lists. These are posted as JSON with the
 * uid and token. On result 1 a RecordCleanupJob is queued with the uploaded data. A failed HTTP
 * response closes the response and throws so the queue retries with backoff, and any other result
 * is only logged.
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

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class StudyLogUploadJob extends Job {
    private String uid;
    public StudyLogUploadJob(String uid) {
        // The single id and tags are keyed on the uid, so repeated notifications from the three
        // record tables merge into one pending job per user. Priority 0 puts this job below
        // ClassProgressUploadJob's 500.
        super(new Params(0)
                .setSingleId(StudyLogUploadJob.class.getSimpleName()+"@"+uid)
                .addTags(StudyLogUploadJob.class.getSimpleName(),uid,StudyLogUploadJob.class.getSimpleName()+"@"+uid)
                .persist()
                .delayInMs(600)
                .requireNetwork());
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY");
        String token = PreferenceUtils.getString(getApplicationContext(), "SP_TOKEN_KEY");
        // The guard is stricter than in the other upload jobs. A missing uid or token also ends
        // the run normally, which schedules no retry.
        if(TextUtils.isEmpty(currentUid) || TextUtils.isEmpty(token) || !TextUtils.equals(currentUid,uid)){
            return;
        }
        Map<String,List<Map<String,String>>> datas = buildStudyLogMap(currentUid);
        // Calling get() on all three keys relies on buildStudyLogMap putting every one of them
        // before any query. For example, 3 class rows, 0 chapter rows and 2 wrong rows give 5.
        int recLen = datas.get("cls").size() + datas.get("ch").size() + datas.get("errs").size();
        if(recLen > 0) {
            Logger.i("开始同步学习日志！");
            Map<String, String> formValues = new HashMap<String, String>();
            formValues.put("uid", PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY"));
            formValues.put("token", PreferenceUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            formValues.put("data",JSONObject.toJSONString(datas));
            Response response = HttpRequests.postForm("https://api.example:443/myt_das/gradeMarketAction_uploadClassStudyLog.do",formValues);

            if (!response.isSuccessful()) {
                Logger.i("同步学习日志失败：" + response.code() + " " + response.message());
                // The response is closed because its body is never read on this path. The
                // IOException then sends the job to shouldReRunOnThrowable.
                response.close();
                throw new IOException("Unexpected code: " + response.code() + " " + response.message());
            } else {
                String body = response.body().string();
                BResponceBean resObj = JSONObject.parseObject(body, BResponceBean.class);
                // A result other than 1 queues no cleanup job, so the same rows are read and sent
                // again on the next run.
                if(resObj.getResult() == 1){
                    Logger.i("同步学习日志成功！");
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new RecordCleanupJob(datas));
                }else{
                    Logger.i("同步学习日志失败："+resObj.getDescription());
                }
            }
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
        // The retry delay grows with runCount from a 10 second base, and getRetryLimit caps the
        // job at 3 runs.
        return RetryConstraint.createExponentialBackoff(runCount, 10L * 1000);
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }

    private static final int RETRY_LIMIT = 3;

    /**
     * All three queries bind the uid as a selection argument and request every column. They return
     * whatever the provider gives, which may be null; null is handled in buildStudyLogMap.
     */
    private Cursor queryClassRecords(String uid){
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        return contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/rec_class"), null, "uid = ?", new String[]{uid}, null);
    }

    private Cursor queryChRecords(String uid){
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        return contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/rec_ch"), null, "uid = ?", new String[]{uid}, null);
    }

    private Cursor queryWrongRecords(String uid){
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        return contentResolver.query(Uri.parse("content://com.elrotro.pinyin.provider/rec_wrong"), null, "uid = ?", new String[]{uid}, null);
    }

    /**
     * Each row becomes a map holding only its non-empty column values. The lists are registered in
     * the result before their queries run, so the keys exist even when a cursor is null. Each
     * cursor is closed before the variable is reused for the next query.
     */
    private  Map<String,List<Map<String,String>>> buildStudyLogMap(String uid){
        Map<String,List<Map<String,String>>> datas = new HashMap<>(3);
        List<Map<String,String>> classRecs = new LinkedList<>();
        List<Map<String,String>> chRecords = new LinkedList<>();
        List<Map<String,String>> wrongRecs = new LinkedList<>();
        datas.put("cls",classRecs);
        datas.put("ch",chRecords);
        datas.put("errs",wrongRecs);

        Cursor cursor = queryClassRecords(uid);
        if(cursor != null){
            String[] columns = cursor.getColumnNames();
            while(cursor.moveToNext()){
                Map<String,String> temp = new HashMap<>(6);
                classRecs.add(temp);
                for(String column : columns){
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if(!TextUtils.isEmpty(value)){
                        temp.put(column,value);
                    }
                }
            }
        }
        CursorUtils.close(cursor);

        cursor = queryChRecords(uid);
        if(cursor != null){
            String[] columns = cursor.getColumnNames();
            while(cursor.moveToNext()){
                Map<String,String> temp = new HashMap<>(12);
                chRecords.add(temp);
                for(String column : columns){
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if(!TextUtils.isEmpty(value)){
                        temp.put(column,value);
                    }
                }
            }
        }
        CursorUtils.close(cursor);

        // For wrong-answer rows, a u_study_wrong_times value is copied under the second key only
        // when it is non-empty. That is because the copy sits inside the emptiness check.
        cursor = queryWrongRecords(uid);
        if(cursor != null){
            while (cursor.moveToNext()){
                String[] columns = cursor.getColumnNames();
                Map<String,String> temp = new HashMap<>(7);
                wrongRecs.add(temp);
                for(String column : columns){
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if(!TextUtils.isEmpty(value)){
                        temp.put(column,value);
                        // the server expects the wrong-times count under this key as well
                        if("u_study_wrong_times".equals(column)){
                            temp.put("u_ch_wrong_times",value);
                        }
                    }
                }
            }
        }
        CursorUtils.close(cursor);
        return datas;
    }
}
