/*
 * Tests the app's content provider directly. It covers the columns each table fills on insert, how
 * the /init path differs from plain paths in setting the sync flag, and the URIs notified on
 * change. It also checks that unknown tables throw, that packaged asset files open through the
 * provider, and that sensor events use a separate URI.
 */
package com.elrotro.mgarden.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.elrotro.mgarden.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogContentProviderTest extends AppTestSupport {

    private static Uri uri(String path) {
        return Uri.parse("content://com.elrotro.pinyin.provider/" + path);
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Fails unless the table has a row, then reads the column from the first row as a string.
     */
    private static String first(String table, String column) {
        try (Cursor cursor = context().getContentResolver().query(uri(table), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndex(column));
        }
    }

    @Test
    public void insertsFillInWhatEachTableNeeds() {
        ContentResolver resolver = context().getContentResolver();
        resolver.insert(uri("rec_ch"), values("uid", "1"));
        // play_id is filled even though the insert did not give one.
        assertNotNull(first("rec_ch", "play_id"));

        // A coin insert with 0 coins is refused and returns null, while 3 coins are stored.
        assertNull(resolver.insert(uri("ch_coin"), values("u_ch_coin", 0)));
        assertNotNull(resolver.insert(uri("ch_coin"), values("u_ch_coin", 3)));

        resolver.insert(uri("update_class"), values("uid", "1", "u_cls_id", "2"));
        // A plain insert flags the row for sync and stamps modification_time.
        assertEquals("1", first("update_class", "is_need_sync"));
        assertNotNull(first("update_class", "modification_time"));
        // Through /init, the given is_need_sync of 0 is kept.
        resolver.insert(uri("update_ch/init"), values("uid", "1", "u_ch_id", "2", "is_need_sync", 0));
        assertEquals("0", first("update_ch", "is_need_sync"));

        resolver.insert(uri("review_log"), values("uid", "1", "clzType", "5"));
        // With only clzType given, clzId receives the same value.
        assertEquals("5", first("review_log", "clzId"));
        assertNotNull(first("review_log", "createTime"));

        resolver.insert(uri("writing_record"), values("uid", "1"));
        // pkgName is filled with the app's package and endTime is stamped.
        assertEquals("com.elrotro.pinyin", first("writing_record", "pkgName"));
        assertNotNull(first("writing_record", "endTime"));
    }

    @Test
    public void updatesMarkRowsForSyncUnlessMadeThroughInit() {
        ContentResolver resolver = context().getContentResolver();
        resolver.insert(uri("prop_log/init"), values("uid", "1", "propId", "p"));
        assertEquals("0", first("prop_log", "isNeedSync"));
        // A plain-path update sets isNeedSync to 1 even though its values do not mention the flag.
        resolver.update(uri("prop_log"), values("propCount", 2), null, null);
        assertEquals("1", first("prop_log", "isNeedSync"));

        resolver.insert(uri("review_log/init"), values("uid", "1", "clzId", "3"));
        resolver.update(uri("review_log"), values("levelId", "4"), null, null);
        assertEquals("1", first("review_log", "is_need_sync"));
        // An update through /init writes the flag back to 0.
        resolver.update(uri("review_log/init"), values("levelId", "5"), null, null);
        assertEquals("0", first("review_log", "is_need_sync"));

        assertEquals(1, resolver.delete(uri("review_log"), "levelId = ?", new String[]{"5"}));
    }

    @Test
    public void changesAreNotifiedUnderTheirOwnPaths() throws Exception {
        List<Uri> changes = new ArrayList<>();
        // Observing the empty path with descendants on catches notifications for every table under
        // the authority.
        context().getContentResolver().registerContentObserver(uri(""), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        ContentResolver resolver = context().getContentResolver();
        resolver.insert(uri("update_ch"), values("uid", "1"));
        resolver.insert(uri("rec_class"), values("uid", "1"));
        resolver.delete(uri("rec_class"), null, null);
        // At least five notifications are awaited before checking which URIs were among them.
        waitFor(() -> changes.size() >= 5);

        // An update_ch insert is announced under update_ch/update. A rec_class insert is announced
        // under its own path, and a delete under rec_class/delete.
        assertTrue(changes.toString(), changes.contains(uri("update_ch/update")));
        assertTrue(changes.toString(), changes.contains(uri("rec_class")));
        assertTrue(changes.toString(), changes.contains(uri("rec_class/delete")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTablesAreRefused() {
        // learn_log is not a table the provider accepts.
        context().getContentResolver().query(uri("learn_log"), null, null, null, null);
    }

    @Test
    public void assetFilesAreOpenedFromTheApp() throws Exception {
        assertTrue(context().getContentResolver().openAssetFileDescriptor(uri("assets/videos/time_out.mp4"), "r").getLength() > 0);
    }

    @Test
    public void sensorEventsAreKeptInTheirOwnProvider() {
        ContentValues values = values("actionId", "tap", "appChannel", "xiaomi", "uuid", "u-2");
        ContentResolver resolver = context().getContentResolver();
        assertNotNull(resolver.insert(SensorsDataHelper.sensorsDataUri, values));
        try (Cursor cursor = resolver.query(SensorsDataHelper.sensorsDataUri, null, "uuid = ?", new String[]{"u-2"}, null)) {
            assertTrue(cursor.moveToFirst());
            // eventTime is filled in by the provider, not by the caller.
            assertNotNull(cursor.getString(cursor.getColumnIndex("eventTime")));
        }
        assertEquals(1, resolver.delete(SensorsDataHelper.sensorsDataUri, "uuid = ?", new String[]{"u-2"}));
    }
}
