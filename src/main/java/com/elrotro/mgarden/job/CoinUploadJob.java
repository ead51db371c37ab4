/*
 * Uploads the coin records held in the provider's ch_coin table to the server for the current
 * user. onRun checks that the job's uid matches the stored uid. buildCoinMap then deletes rows
 * whose u_ch_coin is zero or less and reads every remaining row into a single "cls_coin" list.
 * That list is posted as JSON with the stored uid and token. On result 1 a CoinCleanupJob is
 * queued with the uploaded data, an HTTP failure throws to trigger backoff retries, and other
 * results are only logged.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class CoinUploadJob extends Job {
    private String uid;
    /**
     * The constructor is protected, so only code in this package or a subclass can create the job;
     * MTJobManager's observer does this. The single id keyed on the uid merges repeated adds while
     * one is pending.
     */
    protected CoinUploadJob(String uid) {
        super(new Params(0)
                .requireNetwork()
                .delayInMs(600)
                .persist()
                .addTags(uid,CoinUploadJob.class.getSimpleName(),CoinUploadJob.class.getSimpleName()+"@"+uid)
                .setSingleId(CoinUploadJob.class.getSimpleName()+"@"+uid));
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // A mismatched uid ends the run quietly, so no retry is scheduled.
        if(!TextUtils.equals(uid,currentUid)){
            return;
        }
        Map<String,List<Map<String,String>>> datas = buildCoinMap();
        int recLen = 0;
        for(List<Map<String,String>> recs : datas.values()){
            recLen += recs.size();
        }
        // There is only one list, so recLen is simply the number of coin rows that survived the
        // delete.
        if(recLen > 0) {
            Logger.i("开始同步麦币记录");
            Map<String, String> formValues = new HashMap<String, String>();
            formValues.put("uid", PreferenceUtils.getString(getApplicationContext(), "SP_UID_KEY"));
            formValues.put("token", PreferenceUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            formValues.put("data", JSONObject.toJSONString(datas));
            Response response = HttpRequests.postForm("https://api.example:443/myt_wheat/wheatAction_uploadMarketWheat.do", formValues);
            if (!response.isSuccessful()) {
                Logger.i("返回：" + response.body().string());
                Logger.i("同步麦币记录失败：" + response.code() + ":" + response.message());
                // Throwing hands the failure to shouldReRunOnThrowable for a retry with backoff.
                throw new IOException("Unexpected code " + response);
            }else{
                String resBody = response.body().string();
                BResponceBean resObj = JSONObject.parseObject(resBody,BResponceBean.class);
                Logger.i("返回：" + resBody);
                // A result other than 1 leaves the rows in place and queues no cleanup, so they
                // are sent again on the next ch_coin change.
                if(resObj.getResult() == 1){
                    Logger.i("同步麦币记录成功");
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new CoinCleanupJob(datas));
                }else{
                    Logger.i("同步麦币记录："+resObj.getDescription());
                }
            }
        } else {
            Logger.i( "无需要同步的麦币记录");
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
     * The delete runs on every attempt, retries included, before the read. For example, rows with
     * u_ch_coin "0" or "-2" are removed and a row with "5" is kept and uploaded. The query that
     * follows has no selection, so it returns every remaining row in the table.
     */
    private Cursor deleteAndQueryCoins(){
        ContentResolver cr = getApplicationContext().getContentResolver();
        cr.delete(Uri.parse("content://com.elrotro.pinyin.provider/ch_coin"),"u_ch_coin <= ?",new String[]{"0"});
        return cr.query(Uri.parse("content://com.elrotro.pinyin.provider/ch_coin"),null,null,null,null);
    }

    private  Map<String,List<Map<String,String>>> buildCoinMap(){
        Map<String,List<Map<String,String>>> rs = new HashMap<>(1);
        List<Map<String,String>> cls_coins = new ArrayList<>();
        rs.put("cls_coin",cls_coins);
        Cursor cursor = deleteAndQueryCoins();
        if(cursor != null){
            String[] columns = cursor.getColumnNames();
            while(cursor.moveToNext()){
                Map<String,String> item = new HashMap<>(columns.length);
                cls_coins.add(item);
                for (String column : columns){
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    // Null and empty column values are left out of the row map.
                    if(!TextUtils.isEmpty(value)){
                        item.put(column,value);
                    }
                }
            }
        }
        CursorUtils.close(cursor);
        return rs;
    }
}
