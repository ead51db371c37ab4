package com.elrotro.mgarden.job;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elrotro.mgarden.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends AppTestSupport {

    private static int count(String table) {
        try (Cursor cursor = context().getContentResolver().query(Uri.parse("content://com.elrotro.pinyin.provider/" + table), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void studyLogIsUploadedAndCleanedUp() throws Exception {
        String uid = login("study");
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("u_cls_id", "7");
        context().getContentResolver().insert(Uri.parse("content://com.elrotro.pinyin.provider/rec_class"), values);

        waitFor(() -> count("rec_class") == 0);
        assertEquals(1, server.posted("/myt_das/gradeMarketAction_uploadClassStudyLog.do").size());
    }
}
