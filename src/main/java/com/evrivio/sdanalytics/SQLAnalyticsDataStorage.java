package com.evrivio.sdanalytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind the analytics queue: one row per event in the "events" table, read and
 * deleted by rowid in AnalyticsDataSenderService.
 */
public class SQLAnalyticsDataStorage extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sdanalytics.db";
    private static final int DATABASE_VERSION = 1;

    public SQLAnalyticsDataStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (time INTEGER, deviceID TEXT, channelName TEXT, siteName TEXT, "
                + "accountID TEXT, subAppID TEXT, eventID TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
