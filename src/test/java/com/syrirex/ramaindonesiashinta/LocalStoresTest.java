/*
 * Exercises the three local database helpers directly on the Robolectric application context, with
 * no screens and no server. The tests cover ConfigDB's named settings, MessageDB's inbox with
 * paging and unread counts, and ReportDB's queued reports, which are keyed by user, attendance,
 * date, item id and category. Each test writes rows, then checks the queries and deletes against
 * one another.
 */
package com.syrirex.ramaindonesiashinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local stores the jobs rest on: session config, the message inbox and the report queue. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configKeepsOnlyTheNamedValuesWhenCleared() {
        ConfigDB configDB = new ConfigDB(context);
        configDB.insertConfiguration("token", "abc");
        configDB.insertConfiguration("user_id", "7");
        configDB.insertConfiguration("android_fcm_token", "push-1");
        assertEquals("abc", configDB.getStringConfiguration("token"));
        // The value stored as the text "7" is read back as an int.
        assertEquals(7, configDB.getIntConfiguration("user_id"));

        // The array names the keys to keep, and a kept name with no stored row ("missing") has no
        // effect. Everything else, here token and user_id, is removed, which leaves one row.
        configDB.removeAllConfigurations(new String[]{"android_fcm_token", "missing"});
        assertNull(configDB.getStringConfiguration("token"));
        assertEquals("push-1", configDB.getStringConfiguration("android_fcm_token"));
        assertEquals(1, configDB.numberConfigurations());
    }

    @Test
    public void messagesArePagedNewestFirstAndCountUnreadPerRecipient() {
        MessageDB messageDB = new MessageDB(context);
        // The fourth argument is the recipient that numberOfUnreadMessages and getMessages filter
        // on, and the last is the read flag; each insert returns the new row id as a long.
        long first = messageDB.insertMessage(2, "tl", "Team Lead", 7, "One", "a\\nb", "", "2026-12-01 09:00:00", false);
        long second = messageDB.insertMessage(2, "tl", "Team Lead", 7, "Two", "c", "http://x/y", "2026-12-02 09:00:00", false);
        messageDB.insertMessage(2, "tl", "Team Lead", 8, "Other", "d", "", "2026-12-02 09:00:00", false);
        // Only the two messages for recipient 7 count; the one for recipient 8 is left out.
        assertEquals(2, messageDB.numberOfUnreadMessages(7));

        // With a page size of 1, the third argument 0 gives "Two" and 1 gives "One", so the
        // message created later comes first.
        List<Message> page = messageDB.getMessages(7, 1, 0);
        assertEquals("Two", page.get(0).subject);
        assertEquals("One", messageDB.getMessages(7, 1, 1).get(0).subject);
        // The stored year-month-day timestamp comes back with its date part in day-month-year
        // order and the time unchanged.
        assertEquals("02-12-2026 09:00:00", page.get(0).created);

        messageDB.setAsRead((int) second);
        assertEquals(1, messageDB.numberOfUnreadMessages(7));
        assertTrue(messageDB.getMessage((int) second).isRead);
        // deleteMessage returns the boxed number of rows removed, hence the cast; afterwards
        // getMessage returns null for that id.
        assertEquals(1, (int) messageDB.deleteMessage((int) first));
        assertNull(messageDB.getMessage((int) first));
    }

    @Test
    public void reportsAreCountedPerAttendanceAndCategoryAndDeletedByIdentity() {
        ReportDB reportDB = new ReportDB(context);
        // Each of the other rows differs from this one in a single key: item 11, the photo
        // category, attendance 6 with its date, or user u2. The counts below therefore show that
        // every key filters.
        reportDB.insertReport("u1", "10", 5, "2026-12-17", "{\"id\":10}", "ORDER_PRODUCT");
        reportDB.insertReport("u1", "11", 5, "2026-12-17", "{\"id\":11}", "ORDER_PRODUCT");
        // This overload also takes a byte array, here the photo, before the JSON.
        reportDB.insertReport("u1", "3", 5, "2026-12-17", new byte[]{1, 2}, "{}", "PHOTO_EVIDENCE");
        reportDB.insertReport("u1", "10", 6, "2026-12-18", "{\"id\":10}", "ORDER_PRODUCT");
        reportDB.insertReport("u2", "10", 5, "2026-12-17", "{\"id\":10}", "ORDER_PRODUCT");

        assertEquals(2, reportDB.numberReports("u1", 5, "2026-12-17", "ORDER_PRODUCT"));
        assertEquals(1, reportDB.numberReports("u1", 5, "2026-12-17", "PHOTO_EVIDENCE"));
        // The per-user count ignores attendance, date and category, so all four u1 rows are
        // counted.
        assertEquals(4, reportDB.numberReports("u1"));

        Cursor cursor = reportDB.getReport("u1", 5, "2026-12-17", "11", "ORDER_PRODUCT");
        assertTrue(cursor.moveToFirst());
        assertEquals("{\"id\":11}", cursor.getString(cursor.getColumnIndex("json_data")));
        cursor.close();

        // Deleting by the full key removes only item 11; u2's row with the same item, attendance,
        // date and category is untouched.
        reportDB.deleteReport("u1", 5, "2026-12-17", "11", "ORDER_PRODUCT");
        Cursor gone = reportDB.getReport("u1", 5, "2026-12-17", "11", "ORDER_PRODUCT");
        assertFalse(gone.moveToFirst());
        gone.close();
        assertEquals(1, reportDB.numberReports("u1", 5, "2026-12-17", "ORDER_PRODUCT"));
        assertEquals(1, reportDB.numberReports("u2", 5, "2026-12-17", "ORDER_PRODUCT"));
    }
}
