/*
 * SQLite helper that defines the app's local schema in one database file at version 2: a
 * name/value configuration table, a message inbox table and a report table. ConfigDB, MessageDB
 * and ReportDB extend it, so each of them opens the same file. The framework calls onCreate for a
 * new file and onUpgrade when the file's stored version is older.
 */
package com.syrirex.ramaindonesiashinta.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "shintaapp_2.db";
    public static final String CONFIGURATION_TABLE_NAME = "configs";
    public static final String MESSAGE_TABLE_NAME = "messages";
    public static final String REPORT_TABLE_NAME = "reports";

    /**
     * Raising this number makes the framework run onUpgrade the next time an existing file is
     * opened.
     */
    public static final int    DATABASE_VERSION = 2;
    public BaseDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(
                "CREATE TABLE " + CONFIGURATION_TABLE_NAME + "(id integer primary key, name text, value text)"
        );
        db.execSQL(
                "CREATE TABLE " + MESSAGE_TABLE_NAME + "(id integer primary key, from_user_id integer, from_user_username varchar(200), from_user_fullname varchar(200), to_user_id integer, subject varchar(200), " +
                        "message text, url text, created datetime default current_timestamp, " +
                        "is_read boolean" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE " + REPORT_TABLE_NAME + "(id integer primary key, user_identity varchar(20), identity varchar(20), absent_id integer, absent_date date, category varchar(50), document_data_raw BLOB, json_data text)"
        );
        db.execSQL("CREATE INDEX name_index ON " + CONFIGURATION_TABLE_NAME + " (name);");
        db.execSQL("CREATE INDEX user_identity_index ON " + REPORT_TABLE_NAME + " (user_identity);");
        db.execSQL("CREATE INDEX identity_index ON " + REPORT_TABLE_NAME + " (identity);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Index names are database-wide and stay attached to the renamed tables, so they are
        // dropped first; without this, onCreate's CREATE INDEX with the same names would fail.
        // Each drop has its own try, so one missing index does not skip the others.
        try {
            db.execSQL("DROP INDEX name_index;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("DROP INDEX user_identity_index;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("DROP INDEX identity_index;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // The old tables are kept under a version suffix, e.g. configs_1 when upgrading from
        // version 1. onCreate then builds empty tables, and no rows are copied back.
        try {
            db.execSQL("ALTER TABLE " + CONFIGURATION_TABLE_NAME + " RENAME TO " + CONFIGURATION_TABLE_NAME + "_" + oldVersion);
            db.execSQL("ALTER TABLE " + MESSAGE_TABLE_NAME + " RENAME TO " + MESSAGE_TABLE_NAME + "_" + oldVersion);
            db.execSQL("ALTER TABLE " + REPORT_TABLE_NAME + " RENAME TO " + REPORT_TABLE_NAME + "_" + oldVersion);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        onCreate(db);
    }
}
