/*
 * Owns the devices_list.db file at schema version 3 and the device table in it, keyed by serial
 * number. onCreate builds the current table, onUpgrade adds the columns older versions lack, and
 * resetTable drops and recreates the table for DeviceDao.replaceAll and clearAll.
 */
package com.fenmedex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.orhanobut.logger.Logger;


public class DeviceDbHelper extends SQLiteOpenHelper {

    /**
     * IF NOT EXISTS lets onCreate and resetTable share this statement.
     */
    public static final String CREATE_TABLE_SQL =
        String.format("create table IF NOT EXISTS %s(" +
            "sn varchar(64) PRIMARY KEY not null , " +
            "nickname varchar(64) not null , " +
            "passwd varchar(64) not null, " +
            "type integer not null, " +
            "subtype integer not null);",
            DeviceDao.TABLE_NAME);
    //单例模式
    private static DeviceDbHelper instance = null;

    public DeviceDbHelper(Context context) {
        super(context, "devices_list.db", null, 3);
    }

    /**
     * Synchronized so one helper is shared process-wide; only the context from the first call is
     * used.
     */
    public static synchronized DeviceDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades one version per call and recurses: from 1, subtype is added and the call
        // repeats with 2; from 2, passwd is added and it repeats with 3; at 3 oldVersion equals
        // newVersion and it stops. Each step has its own transaction, so a failed ALTER is logged
        // and rolled back while later steps still run.
        if (oldVersion < newVersion) {
            if (oldVersion == 1) {
                db.beginTransaction();
                try {
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN subtype integer not null DEFAULT 0;", DeviceDao.TABLE_NAME));
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.w(e.getMessage(), e);
                } finally {
                    db.endTransaction();
                }
            }
            if (oldVersion == 2) {
                db.beginTransaction();
                try {
                    // Adding a not-null column needs a default, which also fills existing rows.
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN passwd varchar(64) not null DEFAULT \"123456\";", DeviceDao.TABLE_NAME));
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.w(e.getMessage(), e);
                } finally {
                    db.endTransaction();
                }
            }
            onUpgrade(db, oldVersion + 1, newVersion);
        }
    }

    public void resetTable() {
        SQLiteDatabase db = getWritableDatabase();
        // The drop and create run in one transaction so they commit together.
        db.beginTransaction();
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", DeviceDao.TABLE_NAME));
        db.execSQL(CREATE_TABLE_SQL);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
