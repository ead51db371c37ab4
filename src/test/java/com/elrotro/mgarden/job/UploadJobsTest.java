/*
 * Tests the jobs that upload local log tables to the test server. Most tests log in, insert rows
 * through the content provider, and wait until the rows are deleted or flagged as synced. They
 * then inspect the posts the server recorded. Only the sensor test and the other-user test queue a
 * job themselves. Two tests cover a refused token, an HTTP 500, and a job run for a user who is
 * not logged in.
 */
package com.elrotro.mgarden.job;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.config.BroadcastActions;
import com.elrotro.mgarden.AppTestSupport;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.provider.SensorsDataHelper;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import cn.ayogame.algorithm.SqljetDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.birbit.android.jobqueue.callback.JobManagerCallback.RESULT_FAIL_WILL_RETRY;
import static com.birbit.android.jobqueue.callback.JobManagerCallback.RESULT_SUCCEED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends AppTestSupport {

    private static Uri uri(String table) {
        return Uri.parse("content://com.elrotro.pinyin.provider/" + table);
    }

    /**
     * Every value is stored through String.valueOf, so numbers reach the provider as text.
     */
    private static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        context().getContentResolver().insert(uri(table), values);
    }

    /**
     * A null selection counts every row of the table.
     */
    private static int count(String table, String selection) {
        try (Cursor cursor = context().getContentResolver().query(uri(table), null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void studyLogIsUploadedAndCleanedUp() throws Exception {
        String uid = login("study");
        insert("rec_class", "uid", uid, "u_cls_id", 7);
        insert("rec_wrong", "uid", uid, "u_study_wrong_times", 2);

        // Both tables must be emptied before the posted payload is checked.
        waitFor(() -> count("rec_class", null) + count("rec_wrong", null) == 0);
        String data = server.posted("/myt_das/gradeMarketAction_uploadClassStudyLog.do").get(0).get("data");
        // The value inserted as u_study_wrong_times is expected in the payload under
        // u_ch_wrong_times.
        assertTrue(data, data.contains("\"u_ch_wrong_times\":\"2\""));
    }

    @Test
    public void classProgressIsUploadedThenFlaggedSyncedAndBroadcast() throws Exception {
        String uid = login("progress");
        AtomicBoolean synced = new AtomicBoolean();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.set(true);
            }
        }, new IntentFilter(BroadcastActions.CLASS_PROGRESS_SYNCED));
        List<Object> tablesChanged = new ArrayList<>();
        // Collects the table names the database observer reports, so the test can check that both
        // progress tables were announced as changed.
        SqljetDatabaseOpenHelper.getInstance().addObserver((observable, table) -> tablesChanged.add(table));
        insert("update_class", "uid", uid, "u_cls_id", 3);
        insert("update_ch", "uid", uid, "u_cls_id", 3, "u_ch_id", 1);

        // There is one row per table, so two synced rows plus the broadcast mean both uploads
        // finished.
        waitFor(() -> synced.get() && count("update_class", "is_need_sync = 0") + count("update_ch", "is_need_sync = 0") == 2);
        assertTrue(tablesChanged.toString(), tablesChanged.containsAll(Arrays.asList("update_class", "update_ch")));
    }

    @Test
    public void coinsAreUploadedAndCleanedUp() throws Exception {
        login("coins");
        insert("ch_coin", "u_ch_coin", 5, "u_time", 1000);

        waitFor(() -> count("ch_coin", null) == 0);
        assertEquals(1, server.posted("/myt_wheat/wheatAction_uploadMarketWheat.do").size());
    }

    @Test
    public void propLogsAreUploadedInBatchesOfTwentyAndFlaggedSynced() throws Exception {
        String uid = login("props");
        for (int i = 0; i < 21; i++) {
            // Rows inserted through /init start with isNeedSync 0, so this loop alone does not
            // mark them for upload.
            insert("prop_log/init", "uid", uid, "propId", i, "propCount", 1, "clzId", 4);
        }
        // An empty update over the whole table sets isNeedSync to 1 on all 21 rows, as the
        // provider test shows for plain-path updates.
        context().getContentResolver().update(uri("prop_log"), new ContentValues(), null, null);

        waitFor(() -> count("prop_log", "isNeedSync = 0") == 21);
        // 21 rows in batches of twenty gives two posts: 20 rows, then 1.
        assertEquals(2, server.posted("/myt_das/gradeMarketAction_uploadPropLog.do").size());
    }

    @Test
    public void reviewLogsAreUploadedFlaggedSyncedAndToldToUnity() throws Exception {
        String uid = login("reviews");
        insert("review_log", "uid", uid, "clzId", 9, "levelId", 2);

        // Only clzId was given, yet the wait also requires clzType to read 9.
        waitFor(() -> count("review_log", "is_need_sync = 0 AND clzType = '9'") == 1);
        // The Unity notification is seen through the log under the UnityPlayer tag.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.contains("reviewDataUpdate"));
    }

    @Test
    public void trajectoriesAreUploadedAndDeleted() throws Exception {
        String uid = login("writing");
        insert("writing_record", "uid", uid, "type", 1, "traj", "[[1,2]]", "customStatus", 3);

        waitFor(() -> count("writing_record", null) == 0);
        String data = server.posted("/das/updateClassHandWrite").get(0).get("data");
        // customStatus is expected in the payload as a JSON number, not as the string it was
        // stored as.
        assertTrue(data, data.contains("\"customStatus\":3"));
    }

    @Test
    public void sensorEventsAreUploadedAndCleanedUp() throws Exception {
        ContentValues values = new ContentValues();
        values.put("actionId", "open");
        values.put("appChannel", "xiaomi");
        values.put("uuid", "u-1");
        context().getContentResolver().insert(SensorsDataHelper.sensorsDataUri, values);
        // Sensor rows carry no uid, so the job is queued by hand with "0" as its argument.
        MTJobManager.getInstance(context()).addJobInBackground(new SensorDataUploadJob("0"));

        waitFor(() -> {
            try (Cursor cursor = context().getContentResolver().query(SensorsDataHelper.sensorsDataUri, null, null, null, null)) {
                return cursor.getCount() == 0;
            }
        });
        assertTrue(server.posted("/das/iOSUserLogAction_updateIosUserLog.do").get(0).get("data").contains("\"actionId\":\"open\""));
    }

    @Test
    public void rowsStayWhenTheServerRefusesOrAnswersAnError() throws Exception {
        String uid = login("refused");
        // A stale token gets the upload refused. The job still ends with RESULT_SUCCEED and leaves
        // the row in place.
        PreferenceUtils.putString(context(), "SP_TOKEN_KEY", "stale");
        insert("rec_ch", "uid", uid);
        waitForRun(StudyLogUploadJob.class, RESULT_SUCCEED);
        assertEquals(1, count("rec_ch", null));

        // Port 0 picks a free port, and every path answers 500 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Points HttpRequests at the failing server. The finally block restores the test server's
        // URL so later tests are not affected.
        System.setProperty(HttpRequests.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            insert("ch_coin", "u_ch_coin", 1, "u_time", 1);
            // The 500 ends the coin job as fail-will-retry, and the row remains.
            waitForRun(CoinUploadJob.class, RESULT_FAIL_WILL_RETRY);
            assertEquals(1, count("ch_coin", null));
        } finally {
            failing.stop(0);
            System.setProperty(HttpRequests.SERVER_PROPERTY, server.url());
        }
    }

    @Test
    public void jobsOfAnotherUserUploadNothing() throws Exception {
        login("first");
        insert("rec_class", "uid", "someone-else");
        MTJobManager.getInstance(context()).addJobInBackground(new StudyLogUploadJob("someone-else"));

        // Two successful runs are expected, one set off by the insert and one queued here. Neither
        // posts anything, because the row belongs to someone other than the logged-in user.
        waitFor(() -> Collections.frequency(runs, "StudyLogUploadJob:" + RESULT_SUCCEED) == 2);
        assertEquals(0, server.posted("/myt_das/gradeMarketAction_uploadClassStudyLog.do").size());
        assertEquals(1, count("rec_class", null));
    }
}
