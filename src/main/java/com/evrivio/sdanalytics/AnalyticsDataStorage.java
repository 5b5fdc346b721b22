package com.evrivio.sdanalytics;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queues analytics records into the "events" table and asks AnalyticsDataSenderService to upload
 * them. Records queued before init() are held in memory and written once the device id is known.
 * All methods may be called from any thread.
 */
public class AnalyticsDataStorage {

    /** A plain record waits this long for others to join its upload; a priority record goes at once. */
    private static final int UPLOAD_DELAY_MILLIS = 60 * 1000;

    private final List<ContentValues> mPending = new ArrayList<>();
    private SQLAnalyticsDataStorage mDBHelper;
    private String mDeviceID;
    private String mAccountID;
    private String mSubAppID;
    private String mChannelName;
    private String mSiteName;

    public synchronized void init(Context context, String deviceID, String accountID, String channelName, String siteName) {
        mDeviceID = deviceID;
        mAccountID = accountID;
        mChannelName = channelName;
        mSiteName = siteName;
        mDBHelper = new SQLAnalyticsDataStorage(context.getApplicationContext());
        writePending();
    }

    public synchronized void setAccountID(String accountID) {
        mAccountID = accountID;
    }

    public synchronized void setSubAppID(String subAppID) {
        mSubAppID = subAppID;
    }

    public void QueueRecord(Context context, String eventID) {
        QueueRecord(context, eventID, null, 0);
    }

    public void QueueRecord(Context context, String eventID, Map<String, String> data) {
        QueueRecord(context, eventID, data, 0);
    }

    public void QueueRecord(Context context, String eventID, Map<String, String> data, int priority) {
        boolean written;
        synchronized (this) {
            ContentValues row = new ContentValues();
            row.put("time", System.currentTimeMillis() / 1000);
            row.put("accountID", mAccountID);
            row.put("subAppID", mSubAppID);
            row.put("eventID", eventID);
            row.put("data", data == null ? null : new JSONObject(data).toString());
            mPending.add(row);
            written = writePending();
        }
        if (written) {
            AnalyticsDataSenderService.startUpload(context, priority > 0 ? 0 : UPLOAD_DELAY_MILLIS);
        }
    }

    public void FlushRecordQueue(Context context) {
        boolean written;
        synchronized (this) {
            written = writePending();
        }
        if (written) {
            AnalyticsDataSenderService.startUpload(context, 0);
        }
    }

    /** Writes the held records in one transaction; false while init() has not run. */
    private boolean writePending() {
        if (mDBHelper == null) {
            return false;
        }
        android.database.sqlite.SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : mPending) {
                row.put("deviceID", mDeviceID);
                row.put("channelName", mChannelName);
                row.put("siteName", mSiteName);
                db.insert("events", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        mPending.clear();
        return true;
    }
}
