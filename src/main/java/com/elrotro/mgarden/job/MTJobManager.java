/*
 * A process-wide job queue that turns content-provider change notifications into upload jobs. The
 * first getInstance call builds the queue configuration and registers one ContentObserver on the
 * provider root. onChange compares the changed URI with specific table paths and queues the
 * matching StudyLog, ClassProgress, Coin, PropLog, ReviewLog or Trajectory upload job for the uid
 * currently stored in preferences. The three overridden add methods make every add happen on the
 * main thread, posting through a shared main-looper handler when called from another thread. Jobs
 * queued from inside running jobs also pass through this path.
 */
package com.elrotro.mgarden.job;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.ayogame.algorithm.SqljetDatabaseOpenHelper;

import com.birbit.android.jobqueue.AsyncAddCallback;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.starter.android.UnityBridge;
import com.orhanobut.logger.Logger;

public class MTJobManager extends JobManager {
    private static MTJobManager ourInstance;

    /**
     * Sends all queue log output to Log with the tag "Job", formatting the text with
     * String.format. It reports debug as disabled.
     */
    static CustomLogger mCustomLogger =  new CustomLogger(){

        @Override
        public void d(String text, Object... args) {
            Log.d("Job",String.format(text,args));
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            Log.e("Job",t+"  "+String.format(text,args));
        }

        @Override
        public void e(String text, Object... args) {
            Log.e("Job",String.format(text,args));
        }

        @Override
        public void v(String text, Object... args) {
            Log.v("Job",String.format(text,args));
        }

        @Override
        public boolean isDebugEnabled() {
            return false;
        }
    };
    /**
     * This main-looper handler is shared by the add overrides to move calls made off the main
     * thread onto it.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    // Queues the matching upload job whenever the provider reports a change
    ContentObserver mLogContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // URIs are compared for exact equality. An analyze_data change is only logged and
            // queues nothing, and a plain update_class or update_ch URI without the trailing
            // "update" segment matches no branch.
            if (uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/analyze_data"))) {
                Logger.i("统计数据变化");
            } else if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/rec_ch")) ||
                    uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/rec_class")) ||
                    uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/rec_wrong"))) {
                Logger.i("学习记录数据变化");
                // The uid is read from preferences when the notification arrives. The job's onRun
                // compares it with preferences again later, so a logout or switch in between makes
                // the job skip.
                MTJobManager.getInstance(context).addJobInBackground(new StudyLogUploadJob(PreferenceUtils.getString(context, "SP_UID_KEY")));
            } else if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/update_class").buildUpon().appendPath("update").build()) ||
                      uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/update_ch").buildUpon().appendPath("update").build())){
                Logger.i("关卡课程记录数据变化");

                // The URI is tested again only to choose which observer name goes to
                // SqljetDatabaseOpenHelper; both cases queue the same ClassProgressUploadJob.
                if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/update_class").buildUpon().appendPath("update").build())) {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
                } else {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_ch");
                }

                MTJobManager.getInstance(context).addJobInBackground(new ClassProgressUploadJob(PreferenceUtils.getString(context,"SP_UID_KEY")));

            } else if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/ch_coin"))){
                Logger.i("课程获取麦币记录变化");
                MTJobManager.getInstance(context).addJobInBackground(new CoinUploadJob(PreferenceUtils.getString(context,"SP_UID_KEY")));
            }else if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/prop_log").buildUpon().appendPath("update").build()) ||
                     uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/prop_log"))){
                Logger.i("道具数据改变");
                MTJobManager.getInstance(context).addJobInBackground(new PropLogUploadJob(PreferenceUtils.getString(context,"SP_UID_KEY")));
            } else if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/review_log").buildUpon().appendPath("update").build()) ||
                    uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/review_log"))){
                Logger.i("复习记录改变！");
                MTJobManager.getInstance(context).addJobInBackground(new ReviewLogUploadJob(PreferenceUtils.getString(context,"SP_UID_KEY")));
                // The upload job is already queued before this block. Any exception from notifying
                // observers or from the Unity bridge is swallowed so that it cannot escape
                // onChange.
                try {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_review");
                    UnityBridge.Instance().sendCmd("reviewDataUpdate", "review_log");
                } catch (Exception e) {
                }
            } else if(uri.equals(Uri.parse("content://com.elrotro.pinyin.provider/writing_record").buildUpon().appendPath("update").build())){
                Logger.i("轨迹数据变化！");
                MTJobManager.getInstance(context).addJobInBackground(new TrajectoryUploadJob(PreferenceUtils.getString(context,"SP_UID_KEY")));
            }
        }
    };
    /**
     * Holds the context passed to the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context context;

    /**
     * One consumer thread is kept at minimum. The loadFactor of 3 decides how many waiting jobs
     * justify another consumer, and idle consumers are kept alive for 120 seconds.
     */
    private MTJobManager(Context context) {
        // maxConsumerCount gets the processor count but never less than 3: 2 cores gives 3, 8 cores gives 8.
        super(new Configuration.Builder(context)
                .minConsumerCount(1)
                .maxConsumerCount(Math.max(Runtime.getRuntime().availableProcessors(), 3))
                .loadFactor(3)
                .consumerKeepAlive(120)
                .customLogger(mCustomLogger)
                .build());
        this.context = context;
        // notifyForDescendants is true, so changes on child paths such as rec_ch or
        // update_class/update reach onChange. The observer's own handler runs onChange on the main
        // thread.
        context.getContentResolver().registerContentObserver(Uri.parse("content://com.elrotro.pinyin.provider"), true, mLogContentObserver);
    }

    public static MTJobManager getInstance(Context context) {
        synchronized (MTJobManager.class) {
            // Creation is lazy and synchronized on the class, so concurrent first calls build only
            // one instance.
            if (ourInstance == null) {
                ourInstance = new MTJobManager(context);
            }
            return ourInstance;
        }
    }

    @Override
    public void addJobInBackground(final Job job) {
        // Looper.myLooper() is null on a thread that has no looper, and that case takes the
        // posting branch.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            super.addJobInBackground(job);
        } else {
            // A delay of 0 still goes through the main message queue. The job is added only after
            // the current main-thread message finishes, and this call returns before the add
            // happens.
            handler.postDelayed(new Runnable() {
                public void run() {
                    MTJobManager.super.addJobInBackground(job);
                }
            }, 0);
        }
    }

    @Override
    public void addJobInBackground(final Job job, final AsyncAddCallback callback) {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            super.addJobInBackground(job, callback);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MTJobManager.super.addJobInBackground(job, callback);
                }
            }, 0);
        }
    }

    @Override
    public void addJob(final Job job) {
        // When called off the main thread, this normally blocking add becomes a post, so the
        // caller returns before the job is actually in the queue.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            super.addJob(job);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MTJobManager.super.addJob(job);
                }
            }, 0);
        }
    }
}
