/*
 * Local store of reports in the reports table, keyed by absence id, absence date, identity, user
 * identity and category, each with a JSON payload and an optional raw document. Inserts add rows,
 * the getReport and getReports overloads return open cursors filtered on different sets of
 * columns, and the numberReports overloads count matches. The three key-based deleteReport
 * overloads find a row through a getReport overload and then delete it by id. Every cursor
 * returned here belongs to the caller, who must close it.
 */
package com.syrirex.ramaindonesiashinta.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ReportDB extends BaseDB {
    public ReportDB(Context context) {
        super(context);
    }

    /**
     * Leaves document_data_raw NULL; the next overload attaches a document. Returns the row id, or
     * -1 on failure.
     */
    public long insertReport(String userIdentity, String identity, long absentId, String absentDate, String jsonData, String category)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_identity", userIdentity);
        contentValues.put("identity", identity);
        contentValues.put("absent_id", absentId);
        contentValues.put("absent_date", absentDate);
        contentValues.put("json_data", jsonData);
        contentValues.put("category", category);
        return db.insert(REPORT_TABLE_NAME, null, contentValues);
    }

    public long insertReport(String userIdentity, String identity, long absentId, String absentDate, byte[] documentDataRaw, String jsonData, String category)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_identity", userIdentity);
        contentValues.put("identity", identity);
        contentValues.put("absent_id", absentId);
        contentValues.put("absent_date", absentDate);
        // The byte array is stored as a BLOB; a null array stores NULL.
        contentValues.put("document_data_raw", documentDataRaw);
        contentValues.put("json_data", jsonData);
        contentValues.put("category", category);
        return db.insert(REPORT_TABLE_NAME, null, contentValues);
    }

    public Cursor getReport(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where id=" + id, null );
        return res;
    }

    /**
     * Returns one row per distinct absent_id and absent_date pair, sorted by id and then date, so
     * several reports for the same absence and day show up once.
     */
    public Cursor getOutstandingLists() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select absent_id, absent_date from " + REPORT_TABLE_NAME + " group by absent_id, absent_date order by absent_id, absent_date asc";
        Cursor res =  db.rawQuery( sql , null );
        return res;
    }

    /**
     * Filters on identity and category.
     */
    public Cursor getReport(String userIdentity, String identity, String category) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where identity = ? AND category = ?", new String[] { String.valueOf(identity), String.valueOf(category) } );
        return res;
    }

    /**
     * Filters on absent_id, identity and category. absentId is written into the SQL text, while
     * the strings are bound.
     */
    public Cursor getReport(String userIdentity, long absentId, String identity, String category) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where absent_id = " + absentId + " AND identity=? AND category = ?", new String[] { String.valueOf(identity), String.valueOf(category) } );
        return res;
    }

    /**
     * Adds absent_date to the filter of the previous overload.
     */
    public Cursor getReport(String userIdentity, long absentId, String absentDate, String identity, String category) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where absent_id = " + absentId + " AND absent_date = ? AND identity=? AND category = ?", new String[] { String.valueOf(absentDate), String.valueOf(identity), String.valueOf(category) } );
        return res;
    }

    /**
     * Filters on user_identity instead of identity, together with absent_id, absent_date and
     * category.
     */
    public Cursor getReport(long absentId, String absentDate, String userIdentity, String category) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where absent_id = " + absentId + " AND absent_date = ? AND user_identity=? AND category = ?", new String[] { String.valueOf(absentDate), String.valueOf(userIdentity), String.valueOf(category) } );
        return res;
    }

    /**
     * Returns all reports for one absence id and date, in any category.
     */
    public Cursor getReports(String userIdentity, long absentId, String absentDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where absent_id = " + absentId + " AND absent_date = ?", new String[] { String.valueOf(absentDate) } );
        return res;
    }

    /**
     * Returns all reports for one date and category, across all absence ids.
     */
    public Cursor getReports(String userIdentity, String absentDate, String category) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where absent_date = ? AND category = ?", new String[] { String.valueOf(absentDate), String.valueOf(category) } );
        return res;
    }

    /**
     * Returns reports for one absence id, date and category.
     */
    public Cursor getReports(String userIdentity, long absentId, String absentDate, String category) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where absent_id = " + absentId + " AND absent_date = ? AND category = ?", new String[] { String.valueOf(absentDate), String.valueOf(category) } );
        return res;
    }

    /**
     * Counts with queryNumEntries, without loading rows. The filtered overloads below select the
     * matching rows and take the cursor's count instead.
     */
    public int numberReports(){
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, REPORT_TABLE_NAME);
    }

    public int numberReports(String userIdentity){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where user_identity = ?", new String[] { String.valueOf(userIdentity) } );
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Counts by user_identity and category across all dates.
     */
    public int numberReports(String userIdentity, String category){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where user_identity = ? AND category = ?", new String[] { String.valueOf(userIdentity), String.valueOf(category) } );
        int count = res.getCount();
        res.close();
        return count;
    }

    public int numberReports(String userIdentity, String absentDate, String category){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where user_identity = ? AND absent_date = ? AND category = ?", new String[] { String.valueOf(userIdentity), String.valueOf(absentDate), String.valueOf(category) } );
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Counts rows matching user_identity, absent_id, absent_date and category; e.g. two stored
     * reports for the same user, absence, day and category give 2.
     */
    public int numberReports(String userIdentity, long absentId, String absentDate, String category){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORT_TABLE_NAME + " where user_identity = ? AND absent_id = " + absentId + " AND absent_date = ? AND category = ?", new String[] { String.valueOf(userIdentity), String.valueOf(absentDate), String.valueOf(category) } );
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Overwrites every column except document_data_raw, which keeps its stored bytes. Returns true
     * whether or not the id matched.
     */
    public boolean updateReport(int id, String userIdentity, String identity, long absentId, String absentDate, String jsonData, String category)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_identity", userIdentity);
        contentValues.put("identity", identity);
        contentValues.put("absent_id", absentId);
        contentValues.put("absent_date", absentDate);
        contentValues.put("json_data", jsonData);
        contentValues.put("category", category);
        db.update(REPORT_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }

    /**
     * Returns the number of rows deleted, which is 0 for an unknown id.
     */
    public Integer deleteReport(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(REPORT_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * These lookup-based deletes remove only the first row that the matching getReport overload
     * returns, so duplicates need repeated calls. The result is 0 when nothing matched, otherwise
     * 1.
     */
    public Integer deleteReport(String userIdentity, String identity, String category) {
        Integer result = 0;
        Cursor resource = getReport(userIdentity, identity, category);
        if (resource.moveToFirst())
        {
            result = deleteReport(resource.getInt( resource.getColumnIndex("id") ));
        }
        resource.close();

        return result;
    }

    /**
     * Same pattern, also keyed by absent_id.
     */
    public Integer deleteReport(String userIdentity, long absentId, String identity, String category) {
        Integer result = 0;
        Cursor resource = getReport(userIdentity, absentId, identity, category);
        if (resource.moveToFirst())
        {
            result = deleteReport(resource.getInt( resource.getColumnIndex("id") ));
        }
        resource.close();

        return result;
    }

    /**
     * Same pattern, also keyed by absent_id and absent_date.
     */
    public Integer deleteReport(String userIdentity, long absentId, String absentDate, String identity, String category) {
        Integer result = 0;
        Cursor resource = getReport(userIdentity, absentId, absentDate, identity, category);
        if (resource.moveToFirst())
        {
            result = deleteReport(resource.getInt( resource.getColumnIndex("id") ));
        }
        resource.close();

        return result;
    }

    /**
     * Clears every report, along with any stored documents.
     */
    public void removeAllReports() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(REPORT_TABLE_NAME, null, null);
    }
}
