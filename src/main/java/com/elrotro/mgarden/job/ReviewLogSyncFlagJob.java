/*
 * Marks review log rows as synced: onRun parses the JSON array given to the constructor and, for
 * each object in it, sets is_need_sync to 0 on the matching review_log row. Elements that are not
 * JSON objects are skipped, and any exception cancels the job without a retry.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.UUID;

/**
 * 更新复习记录
 */
public class ReviewLogSyncFlagJob
        extends Job {

    String reviewJson;

    protected ReviewLogSyncFlagJob(String reviewJson) {
        super(new Params(0).persist().setSingleId(UUID.randomUUID().toString()));
        this.reviewJson = reviewJson;
    }

    @Override
    public void onRun() throws Throwable {
        if (reviewJson != null) {
            JSONArray reviews = JSONArray.parseArray(reviewJson);
            if (reviews.size() > 0) {
                Uri uri = Uri.parse("content://com.elrotro.pinyin.provider/review_log/init");
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put("is_need_sync", 0); // 不需要同步
                for (Object object : reviews) {
                    if (object instanceof JSONObject) {
                        JSONObject temp = (JSONObject) object;
                        // Each value is turned into text by concatenation, so a missing key
                        // becomes the string "null"; unlike the class reset job, updateTime must
                        // match exactly instead of serving as an upper bound.
                        resolver.update(uri, values, "uid = ? AND clzType = ? AND levelId = ? AND updateTime = ?", new String[]{temp.get("uid") + "", temp.get("clzType") + "", temp.get("levelId") + "", temp.get("updateTime") + ""});
                    }
                }
            }
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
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
}
