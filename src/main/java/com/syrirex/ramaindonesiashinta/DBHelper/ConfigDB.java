/*
 * Name/value settings store on the configs table. Writes go through insertConfiguration, which
 * deletes the first row with the same name before inserting, so a name normally maps to one row.
 * The typed getters read that row's value column, and removeAllConfigurations can wipe the table
 * while carrying selected names over.
 */
package com.syrirex.ramaindonesiashinta.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ConfigDB extends BaseDB {
    public ConfigDB(Context context) {
        super(context);
    }



    /**
     * Returns the new row id, or -1 if the insert fails. The row is a fresh one, so its id may
     * differ from the id of the row just deleted.
     */
    public long insertConfiguration (String name, String value)
    {
        // if exists delete the configuration
        deleteConfiguration(name);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("value", value);
        return db.insert(CONFIGURATION_TABLE_NAME, null, contentValues);
    }

    /**
     * Both getConfiguration overloads return an open cursor that the caller must close. This one
     * writes the id into the SQL text, while the name form binds its argument.
     */
    public Cursor getConfiguration(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CONFIGURATION_TABLE_NAME + " where id=" + id, null );
        return res;
    }

    public Cursor getConfiguration(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CONFIGURATION_TABLE_NAME + " where name=?", new String[] { String.valueOf(name) } );
        return res;
    }

    /**
     * Returns null when no row has this name, so a missing name can be told apart from an empty
     * value.
     */
    public String getStringConfiguration(String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CONFIGURATION_TABLE_NAME + " where name=?", new String[] { String.valueOf(key) } );
        String result = null;
        if (res.moveToFirst())
            result = res.getString(res.getColumnIndex("value"));
        res.close();
        return result;
    }

    /**
     * The value is stored as text and read through getInt, which converts it. A missing name gives
     * 0, which looks the same as a stored 0.
     */
    public int getIntConfiguration(String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CONFIGURATION_TABLE_NAME + " where name=?", new String[] { String.valueOf(key) } );
        int result = 0;
        if (res.moveToFirst())
            result = res.getInt(res.getColumnIndex("value"));
        res.close();
        return result;
    }

    public int numberConfigurations(){
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, CONFIGURATION_TABLE_NAME);
    }

    /**
     * Rewrites both name and value of the row with this id. The result is true whether or not a
     * row matched.
     */
    public boolean updateConfiguration(Integer id, String name, String value)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("value", value);
        db.update(CONFIGURATION_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }

    public Integer deleteConfiguration (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(CONFIGURATION_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * Removes at most one row, the first one the name lookup returns. Returns the deleted count: 0
     * when the name is absent, otherwise 1.
     */
    public Integer deleteConfiguration (String name) {
        Integer result = 0;
        Cursor resource = getConfiguration(name);
        if (resource.moveToFirst())
        {
            result = deleteConfiguration(resource.getInt( resource.getColumnIndex("id") ));
        }
        resource.close();
        return result;
    }

    /**
     * Saves each listed name that has a value, clears the table, then inserts them again; e.g.
     * exceptions {token} keeps token and drops everything else. Names with no row stay absent, and
     * repeated names collapse into one map entry.
     */
    public void removeAllConfigurations(String[] exceptions) {
        Map<String,String> exists = new ArrayMap<String,String>();
        for (String key : exceptions) {
            String value = getStringConfiguration(key);
            if (value != null) {
                exists.put(key, value);
            }
        }

        removeAllConfigurations();

        for (String key : exists.keySet()) {
            insertConfiguration(key, exists.get(key));
        }
    }

    public void removeAllConfigurations() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CONFIGURATION_TABLE_NAME, null, null);
    }
}
