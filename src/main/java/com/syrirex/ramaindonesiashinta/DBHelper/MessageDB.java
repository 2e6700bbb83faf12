/*
 * Local inbox on the messages table. insertMessage stores one message per row with a created time
 * supplied by the caller. getMessage and getMessages map rows into Message objects and reformat
 * created through Utils. The unread counts and the read-flag setters work on is_read, which holds
 * 1 for read and 0 for unread.
 */
package com.syrirex.ramaindonesiashinta.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.syrirex.ramaindonesiashinta.Model.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDB extends BaseDB {
    public MessageDB(Context context) {
        super(context);
    }


    /**
     * Every key is put even when its value is null, so a null created stores NULL rather than the
     * column's current_timestamp default. isRead is bound as 1 or 0. Returns the row id, or -1 on
     * failure.
     */
    public long insertMessage (Integer fromUserId, String fromUserName, String fromUserFullName, Integer toUserId, String subject, String message, String url, String created, Boolean isRead)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("to_user_id", toUserId);
        contentValues.put("from_user_id", fromUserId);
        contentValues.put("from_user_username", fromUserName);
        contentValues.put("from_user_fullname", fromUserFullName);
        contentValues.put("subject", subject);
        contentValues.put("message", message);
        contentValues.put("url", url);
        contentValues.put("created", created);
        contentValues.put("is_read", isRead);
        return db.insert(MESSAGE_TABLE_NAME, null, contentValues);
    }

    /**
     * Returns null when no row has this id. The id is written straight into the SQL text.
     */
    public Message getMessage (int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + MESSAGE_TABLE_NAME + " where id=" + id, null );

        Message message = null;
        if (res.moveToFirst()) {
            message = new Message();
            message.id= res.getInt(res.getColumnIndex("id"));
            message.toUserId = res.getInt(res.getColumnIndex("to_user_id"));
            message.fromUserId = res.getInt(res.getColumnIndex("from_user_id"));
            message.fromUserUsername = res.getString(res.getColumnIndex("from_user_username"));
            message.fromUserFullname = res.getString(res.getColumnIndex("from_user_fullname"));
            message.subject = res.getString(res.getColumnIndex("subject"));
            message.message = res.getString(res.getColumnIndex("message"));
            message.url = res.getString(res.getColumnIndex("url"));
            // created is read as "yyyy-MM-dd HH:mm:ss" and handed back as "dd-MM-yyyy HH:mm:ss".
            message.created = Utils.parseISO8601AndFormatIt(res.getString(res.getColumnIndex("created")), new Date(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
            // Any non-zero is_read counts as read.
            message.isRead = res.getInt(res.getColumnIndex("is_read")) > 0;
        }
        res.close();
        return message;
    }

    public int numberOfMessages(){
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, MESSAGE_TABLE_NAME);
    }

    /**
     * Counts unread messages across all recipients. The argument "0" matches rows whose flag was
     * stored as false.
     */
    public int numberOfUnreadMessages () {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, MESSAGE_TABLE_NAME, "is_read=?", new String[] {"0"});
    }

    /**
     * Same count for a single recipient. A null toUserId throws NullPointerException at toString.
     */
    public int numberOfUnreadMessages (Integer toUserId) {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, MESSAGE_TABLE_NAME, "is_read = ? and to_user_id = ?", new String[]{"0", toUserId.toString()});
    }

    /**
     * Returns true whether or not a row with this id exists. setAsUnRead below does the same with
     * false.
     */
    public boolean setAsRead (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read", true);
        db.update(MESSAGE_TABLE_NAME, contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    public boolean setAsUnRead (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read", false);
        db.update(MESSAGE_TABLE_NAME, contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id is unknown.
     */
    public Integer deleteMessage (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(MESSAGE_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

    public void removeAllMessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(MESSAGE_TABLE_NAME, null, null);
    }

    /**
     * Returns one page of a recipient's messages, newest id first; with limit 20 and offset 40,
     * the query skips 40 rows and returns rows 41 to 60. All three arguments are concatenated into
     * the SQL.
     */
    public List<Message> getMessages(Integer toUserId, Integer limit, Integer offset) {
        List<Message> messages = new ArrayList<Message>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + MESSAGE_TABLE_NAME + " WHERE to_user_id=" + toUserId + " ORDER BY id DESC LIMIT " + limit + " OFFSET " + offset, null );
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while(!res.isAfterLast()){
            Message message = new Message();
            message.id= res.getInt(res.getColumnIndex("id"));
            message.toUserId = res.getInt(res.getColumnIndex("to_user_id"));
            message.fromUserId = res.getInt(res.getColumnIndex("from_user_id"));
            message.fromUserUsername = res.getString(res.getColumnIndex("from_user_username"));
            message.fromUserFullname = res.getString(res.getColumnIndex("from_user_fullname"));
            message.subject = res.getString(res.getColumnIndex("subject"));
            message.message = res.getString(res.getColumnIndex("message"));
            message.url = res.getString(res.getColumnIndex("url"));
            // This row mapping repeats the one in getMessage, so a column change has to be made in
            // both places.
            message.created = Utils.parseISO8601AndFormatIt(res.getString(res.getColumnIndex("created")), new Date(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
            message.isRead = res.getInt(res.getColumnIndex("is_read")) > 0;
            messages.add(message);
            res.moveToNext();
        }
        res.close();

        return messages;
    }

}
