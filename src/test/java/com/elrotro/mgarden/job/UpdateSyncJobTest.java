/*
 * Tests UpdateSyncJob, which merges a user's class and chapter progress rows in the provider's
 * update_class and update_ch tables. Rows are seeded through the provider's init path, and each
 * job is queued on MTJobManager and awaited until it succeeds. `rows` then renders a table as an
 * ordered string of id:is_need_sync pairs for comparison. The last test reaches the job through a
 * phone login instead of constructing it directly.
 */
package com.elrotro.mgarden.job;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.elrotro.mgarden.AppTestSupport;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.mgarden.widget.PhoneLoginDialog;
import com.elrotro.pinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static com.birbit.android.jobqueue.callback.JobManagerCallback.RESULT_SUCCEED;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateSyncJobTest extends AppTestSupport {

    /**
     * Builds a record from alternating key and value arguments; an odd count throws at the last
     * key.
     */
    private static HashMap<String, String> record(String... pairs) {
        HashMap<String, String> record = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            record.put(pairs[i], pairs[i + 1]);
        }
        return record;
    }

    /**
     * Through the /init path, rows keep the is_need_sync value given and otherwise get 0. The
     * class 8 row inserted below for "old" ends up with 0 this way.
     */
    private static void insertInit(String table, HashMap<String, String> record) {
        ContentValues values = new ContentValues();
        record.forEach(values::put);
        context().getContentResolver().insert(Uri.parse("content://com.elrotro.pinyin.provider/" + table + "/init"), values);
    }

    /**
     * Renders chapters as "12/3:0" (class/chapter:flag) and classes as "12/:1", joined by spaces.
     * Rows are ordered by the ids as strings, which is why "12" sorts before "5".
     */
    private static String rows(String table, String uid) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = context().getContentResolver().query(Uri.parse("content://com.elrotro.pinyin.provider/" + table),
                null, "uid = ?", new String[]{uid}, table.equals("update_ch") ? "u_cls_id, u_ch_id" : "u_cls_id")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(cursor.getColumnIndex("u_cls_id"))).append('/')
                        .append(table.equals("update_ch") ? cursor.getString(cursor.getColumnIndex("u_ch_id")) : "")
                        .append(':').append(cursor.getString(cursor.getColumnIndex("is_need_sync"))).append(' ');
            }
        }
        return rows.toString().trim();
    }

    /**
     * Blocks until an UpdateSyncJob run reports RESULT_SUCCEED.
     */
    private void run(UpdateSyncJob job) throws InterruptedException {
        MTJobManager.getInstance(context()).addJobInBackground(job);
        waitForRun(UpdateSyncJob.class, RESULT_SUCCEED);
    }

    @Test
    public void serverRecordsAreMergedWithoutOverwritingUnsyncedRows() throws Exception {
        insertInit("update_ch", record("uid", "1", "u_cls_id", "12", "u_ch_id", "3", "is_need_sync", "0"));
        insertInit("update_ch", record("uid", "1", "u_cls_id", "5", "u_ch_id", "1", "is_need_sync", "1"));
        insertInit("update_class", record("uid", "1", "u_cls_id", "12", "is_need_sync", "1"));
        ArrayList<HashMap<String, String>> chapters = new ArrayList<>();
        chapters.add(record("uid", "1", "u_cls_id", "1", "u_ch_id", "23"));
        chapters.add(record("uid", "1", "u_cls_id", "5", "u_ch_id", "1", "is_need_sync", "0"));
        ArrayList<HashMap<String, String>> classes = new ArrayList<>();
        classes.add(record("uid", "1", "u_cls_id", "12", "is_need_sync", "0"));
        classes.add(record("uid", "1", "u_cls_id", "6"));

        // Arguments are the current uid, the previous uid (none here), the server's chapter
        // records, and the server's class records.
        run(new UpdateSyncJob("1", null, chapters, classes));

        // Server chapter 1/23 is new, so it is added with flag 0. Local 12/3 is kept. Local 5/1
        // has flag 1, so the server's copy with flag 0 does not replace it.
        assertEquals("1/23:0 12/3:0 5/1:1", rows("update_ch", "1"));
        // Local class 12 still needs sync, so it keeps flag 1 despite the server's 0. Server class
        // 6 is new and is added with flag 0.
        assertEquals("12/:1 6/:0", rows("update_class", "1"));
    }

    @Test
    public void anOldUsersRowsMoveToTheNewUserUnlessItHasThem() throws Exception {
        insertInit("update_class", record("uid", "old", "u_cls_id", "7"));
        insertInit("update_class", record("uid", "old", "u_cls_id", "8"));
        insertInit("update_class", record("uid", "new", "u_cls_id", "8"));
        insertInit("update_ch", record("uid", "old", "u_cls_id", "1", "u_ch_id", "23"));
        insertInit("update_ch", record("uid", "new", "u_cls_id", "12", "u_ch_id", "3"));

        run(new UpdateSyncJob("new", "old", null, null));

        // Class 8 stays with "old" because "new" already has a class 8 row.
        assertEquals("8/:0", rows("update_class", "old"));
        // Class 7 moves to "new" with flag 1, so it will be uploaded under the new user.
        assertEquals("7/:1 8/:0", rows("update_class", "new"));
        // Chapter 1/23 moves over flagged for sync, and the new user's own 12/3 keeps its flag of
        // 0.
        assertEquals("1/23:1 12/3:0", rows("update_ch", "new"));
    }

    @Test
    public void aLoginTakesTheUsersServerProgressAndThePreviousUsersRows() throws Exception {
        String uid = login("phone:13900000000");
        // Stores progress for the user on the test server, sent with flag 1; the sync that runs
        // after login is expected to bring it back with flag 0.
        HashMap<String, String> form = record("uid", uid, "token", PreferenceUtils.getString(context(), "SP_TOKEN_KEY"), "data",
                "{\"cls\":[{\"_id\":\"9\",\"uid\":\"" + uid + "\",\"u_cls_id\":\"12\",\"is_need_sync\":\"1\"}],"
                        + "\"ch\":[{\"_id\":\"9\",\"uid\":\"" + uid + "\",\"u_cls_id\":\"12\",\"u_ch_id\":\"3\",\"is_need_sync\":\"1\"}]}");
        HttpRequests.postForm("https://api.example:443/myt_das/gradeMarketAction_updateClassProgress.do", form).close();
        // With the saved uid switched to guest, the guest's rows become the previous user's rows
        // when the phone login completes.
        PreferenceUtils.putString(context(), "SP_UID_KEY", "guest");
        insertInit("update_class", record("uid", "guest", "u_cls_id", "7"));
        insertInit("update_ch", record("uid", "guest", "u_cls_id", "7", "u_ch_id", "1"));

        Dialog dialog = new PhoneLoginDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        ((EditText) dialog.findViewById(R.id.phoneInput)).setText("13900000000");
        dialog.findViewById(R.id.sendCodeButton).performClick();
        // The sent code is read back from the test server once the send-code click has reached it.
        waitFor(() -> server.smsCode("13900000000") != null);
        ((EditText) dialog.findViewById(R.id.codeInput)).setText(server.smsCode("13900000000"));
        dialog.findViewById(R.id.loginButton).performClick();
        // The login queues the sync on its own; the test only waits for that job.
        waitForRun(UpdateSyncJob.class, RESULT_SUCCEED);

        // Server class 12 arrives as synced, and the guest's class 7 moves over flagged for
        // upload.
        assertEquals("12/:0 7/:1", rows("update_class", uid));
        assertEquals("12/3:0 7/1:1", rows("update_ch", uid));
    }
}
