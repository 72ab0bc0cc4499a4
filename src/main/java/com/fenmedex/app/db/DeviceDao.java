/*
 * Static reads and writes of the stored device list, one row per device keyed by serial number.
 * Each method takes the shared DeviceDbHelper, opens the database, runs one query or change and
 * closes it again. replaceAll rebuilds the whole table from a JSON array, the add, update and
 * delete methods change single rows, and the readers turn rows into DeviceInfo objects.
 */
package com.fenmedex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmedex.app.devicelist.DeviceInfo;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceDao {

    /**
     * Package-visible so DeviceDbHelper can create, drop and alter the same table.
     */
    static final String TABLE_NAME = "device";

    //all
    public static void clearAll(Context context) {
        DeviceDbHelper.getInstance(context).resetTable();
    }

    /**
     * Drops and recreates the table first, so a null array leaves it empty. Because sn is the
     * primary key, insert fails on a repeated sn and returns -1 instead of throwing, so the first
     * entry wins: for [{sn:"A"},{sn:"A",nickname:"x"}] the stored nickname is "".
     */
    public static void replaceAll(Context context, JSONArray arr) {
        //clear all
        DeviceDbHelper.getInstance(context).resetTable();
        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getWritableDatabase();

        if (arr == null){
            db.close();
            return;
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);

            int type = item.optInt("type", 0);
            int subtype = item.optInt("subtype", 0);
            String nickname = item.optString("nickname", "");
            String sn = item.optString("sn", "");
            // optString without a fallback gives an empty string when the key is absent, which
            // suits the not-null passwd column.
            String passwd = item.optString("passwd");

            ContentValues values = new ContentValues();
            values.put("sn", sn);
            values.put("nickname", nickname);
            values.put("type", type);
            values.put("subtype", subtype);
            values.put("passwd", passwd);

            db.insert(TABLE_NAME, null, values);
        }

        db.close();
    }

    /**
     * An sn that is already stored makes insert return -1 and leaves the existing row unchanged;
     * use the update methods to change it, or hasDevice to check first.
     */
    public static void addDevice(Context context, String sn, String nickname, int type, int subtype, String passwd) {
        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sn", sn);
        values.put("nickname", nickname);
        values.put("type", type);
        values.put("subtype", subtype);
        values.put("passwd", passwd);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }


    //get
    public static ArrayList<DeviceInfo> getAllDevices(Context context) {
        ArrayList<DeviceInfo> list = new ArrayList<>();

        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getReadableDatabase();
        // No ordering is given, so list order is whatever SQLite returns. Columns are looked up by
        // name because tables upgraded with ALTER TABLE have subtype and passwd at the end, in
        // different positions from a freshly created table.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String sn = cursor.getString(cursor.getColumnIndex("sn"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
            String passwd = cursor.getString(cursor.getColumnIndex("passwd"));
            list.add(new DeviceInfo(sn, nickname, type, subtype, passwd));
        }

        cursor.close();
        db.close();

        return list;
    }

    public static boolean hasDevice(Context context, String sn) {
        // Reads the whole row into a DeviceInfo only to test whether one exists.
        return getDevice(context, sn) != null;
    }

    public static DeviceInfo getDevice(Context context, String sn) {
        DeviceInfo ret = null;
        String[] selectionArgs = {sn};
        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getReadableDatabase();
        // sn is passed as a bound argument rather than pasted into SQL; as the primary key it
        // matches at most one row, and moveToFirst returns false when none matches, leaving ret
        // null.
        Cursor cursor = db.query(TABLE_NAME, null, "sn=?", selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            String snR = cursor.getString(cursor.getColumnIndex("sn"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
            String passwd = cursor.getString(cursor.getColumnIndex("passwd"));
            ret = new DeviceInfo(snR, nickname, type, subtype, passwd);
        }
        cursor.close();
        db.close();

        return ret;
    }

    //update
    public static void updateNickname(Context context, String sn, String newNickname) {
        String[] selectionArgs = {sn};
        Logger.d("modify sn:" + sn);
        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nickname", newNickname);
        // If no row has this sn, nothing changes and no error is raised; the same holds for
        // updatePassword and deleteDevice.
        db.update(TABLE_NAME, values, "sn=?", selectionArgs);
        db.close();
    }

    public static void updatePassword(Context context, String sn, String newPasswd) {
        String[] selectionArgs = {sn};
        Logger.d("modify sn:" + sn);
        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("passwd", newPasswd);
        db.update(TABLE_NAME, values, "sn=?", selectionArgs);
        db.close();
    }

    //delete
    public static void deleteDevice(Context context, String sn) {
        String[] selectionArgs = {sn};
        Logger.d("del sn:" + sn);
        SQLiteDatabase db = DeviceDbHelper.getInstance(context).getWritableDatabase();
        db.delete(TABLE_NAME, "sn=?", selectionArgs);
        db.close();
    }
}
