/*
 * Sends rows from a local SQLite "events" table to an analytics server as a gzipped JSON report,
 * deleting them only once the server confirms. One process-wide instance owns a dedicated handler
 * thread. startUpload goes through scheduleUpload, which keeps at most one run pending, and each
 * run executes handleActionUpload on that thread. A run reads every row, finds the largest leading
 * batch whose compressed body fits in 32 KiB, and picks a server by hashing the device ID over a
 * stored list. The pending time and the uploading flag are shared between callers and the worker,
 * and both are guarded by the instance monitor.
 */
package com.evrivio.sdanalytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDataSenderService {

    /**
     * Volatile, so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile AnalyticsDataSenderService sInstance;

    private final Context mAppContext;

    private final android.os.HandlerThread mWorkerThread;

    private final android.os.Handler mWorkerHandler;

    /**
     * Uptime, on the SystemClock.uptimeMillis clock, at which the pending run fires; 0 means
     * nothing is pending.
     */
    private long mScheduledUploadUptime = 0L;

    /**
     * Lets scheduleUpload skip an immediate request while a run is in progress instead of queuing
     * a second run behind it.
     */
    private boolean mIsUploading = false;

    /**
     * Zero means not yet read or nothing stored, so the preference is read again on each run until
     * it is positive; it is only touched from handleActionUpload on the worker thread.
     */
    private static long s_firstLaunchTime = 0;

    private static String s_bundleID = null;

    private final Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the pending time before the work starts means a delayed request made during
            // this upload is posted, rather than dropped as later than an already consumed time.
            synchronized (AnalyticsDataSenderService.this) {
                mScheduledUploadUptime = 0L;
                mIsUploading = true;
            }
            try{
                handleActionUpload();
            } finally {
                // Reset in finally so that an exception escaping the upload cannot leave immediate
                // requests ignored for good.
                synchronized (AnalyticsDataSenderService.this) {
                    mIsUploading = false;
                }
            }
        }
    };

    private AnalyticsDataSenderService(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // component; getLooper waits until the started thread has prepared its looper.
        mAppContext = context.getApplicationContext();
        mWorkerThread = new android.os.HandlerThread("AnalyticsUploadThread");
        mWorkerThread.start();
        mWorkerHandler = new android.os.Handler(mWorkerThread.getLooper());
    }

    /**
     * Only the context passed on the first call is used; later contexts are ignored.
     */
    public static AnalyticsDataSenderService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AnalyticsDataSenderService.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsDataSenderService(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on the worker thread: it reads all queued rows, builds a size-capped compressed report,
     * sends it, and then deletes the rows that were sent, or the single oversized first row.
     */
    private void handleActionUpload() {
        SQLAnalyticsDataStorage dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SQLAnalyticsDataStorage(mAppContext);
            db = dbHelper.getWritableDatabase();

            // Query records
            Cursor cursor = db.query(
                    "events",
                    new String[]{"rowid", "time", "deviceID", "channelName", "siteName", "accountID", "subAppID", "eventID", "data"},
                    null, null, null, null, null
            );

            // A missing column throws here; the outer catch logs the error and no rows are
            // deleted.
            int rowIdIdx = cursor.getColumnIndexOrThrow("rowid");
            int deviceIDIdx = cursor.getColumnIndexOrThrow("deviceID");
            int timeIdx = cursor.getColumnIndexOrThrow("time");
            int channelNameIdx = cursor.getColumnIndexOrThrow("channelName");
            int siteNameIdx = cursor.getColumnIndexOrThrow("siteName");
            int accountIDIdx = cursor.getColumnIndexOrThrow("accountID");
            int subAppIDIdx = cursor.getColumnIndexOrThrow("subAppID");
            int eventIDIdx = cursor.getColumnIndexOrThrow("eventID");
            int dataIdx = cursor.getColumnIndexOrThrow("data");

            List<String> rowIDs = new ArrayList<>();
            List<JSONArray> events = new ArrayList<>();
            String deviceID = null;
            String channelName = null;
            String siteName = null;

            int eventCount = 0;

            while (cursor.moveToNext()) {

                // Each row becomes the array [time, accountID, subAppID, eventID, data]. The data
                // entry is left out when null, so an array holds four or five entries.
                JSONArray event = new JSONArray();

                long rowID = cursor.getLong(rowIdIdx);

                long eventTime = cursor.getLong(timeIdx);

                String subAppID = cursor.getString(subAppIDIdx);
                if (subAppID == null) {
                    subAppID = "";
                }

                String eventID = cursor.getString(eventIDIdx);
                String data = cursor.getString(dataIdx);

                // The report header carries one value each for device, channel and site, taken
                // from the first row where that value is non-null; differing values on later rows
                // are not sent.
                if (null == deviceID) {
                    deviceID = cursor.getString(deviceIDIdx);
                }
                if (null == channelName){
                    channelName = cursor.getString(channelNameIdx);
                }
                if (null == siteName){
                    siteName = cursor.getString(siteNameIdx);
                }
                
                String accountID = cursor.getString(accountIDIdx);
                event.put(eventTime);
                event.put(accountID);
                event.put(subAppID);
                event.put(eventID);
                if(data != null) event.put(data);
                
                events.add(event);

                rowIDs.add(String.valueOf(rowID));

                ++eventCount;
            }
            cursor.close();

            // An empty table ends the run with no request and no delete.
            if (eventCount > 0) {
                byte[] body = null;
                int bodyEventCount = 0;

                JSONObject jObj = new JSONObject();
                if(0 == s_firstLaunchTime){
                    s_firstLaunchTime = PreferenceManager.getDefaultSharedPreferences(mAppContext).getLong("xd.lobby.firstlaunchtime", 0);
                }
                if(null == s_bundleID){
                    s_bundleID = mAppContext.getPackageName();
                }
                try {
                    // Report time is in whole seconds.
                    long reportTime = System.currentTimeMillis() / 1000;
                    jObj.put("v", 1);
                    jObj.put("os", "android");
                    jObj.put("uuid", deviceID);
                    // String concatenation turns a null channel or site into the text "null".
                    jObj.put("channel", channelName + "," + siteName);
                    jObj.put("t", reportTime);
                    if(s_firstLaunchTime > 0) jObj.put("t1", s_firstLaunchTime);
                    if(null != s_bundleID && !s_bundleID.isEmpty()) jObj.put("bundle", s_bundleID);
                    
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(32768);

                    // Binary search for the largest event prefix whose gzipped body fits in 32 KiB
                    int hi = eventCount;
                    // Example with 10 events: mid 5 fits (lo 6), mid 8 is too big (hi 7), mid 6
                    // fits (lo 7), mid 7 is too big (hi 6), and the search ends with 6 events in
                    // body. Each trial replaces the "events" key and compresses from scratch.
                    int lo = 1;
                    while (lo <= hi) {
                        int mid = (lo + hi)/2;
                        try {
                            // Resetting the stream makes each trial measure only its own output.
                            byteStream.reset();

                            jObj.put("events", new JSONArray(events.subList(0, mid)));

                            String jsonData = jObj.toString();

                            // The anonymous subclass reaches the protected deflater to raise its
                            // level before any bytes are written.
                            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream) {{
                                def.setLevel(Deflater.BEST_COMPRESSION);
                            }};
                            gzipStream.write(jsonData.getBytes());
                            gzipStream.close();

                            // The limit is 32768 bytes; body always holds the last candidate that
                            // fit, so a later oversized trial does not overwrite it.
                            if (byteStream.size() > 32*1024) {
                                hi = mid - 1;
                            }
                            else {
                                body = byteStream.toByteArray();
                                bodyEventCount = mid;
                                lo = mid + 1;
                            }
                        } catch (JSONException | IOException ignored) {
                            // The search stops on a failed trial, and whatever fitted so far is
                            // still sent.
                            break;
                        }
                    }
                } catch (JSONException ignored) {
                }

                List<String> rows = new ArrayList<>();
                if (bodyEventCount <= 0) {
                    // Nothing fits within the size limit: delete the first event so the rest can be sent next time.
                    rows.add(rowIDs.get(0));
                }
                else {
                    // Send events to server
                    if (sendToServer(body, deviceID)) {
                        // Rows are deleted only after a confirmed send; on any failure they stay
                        // for a later run.
                        rows.addAll(rowIDs.subList(0, bodyEventCount));
                    }
                }

                if (!rows.isEmpty()) {
                    // Row IDs come from cursor longs, so they are joined straight into the clause,
                    // for example "rowid IN (3,4,7)".
                    String selection = "rowid IN (" + String.join(
                            ",", rows
                    ) + ")";
                    // The delete is retried with a 1 ms pause for as long as the database reports
                    // it is locked; any other exception leaves the loop through the outer catch.
                    while (true) {
                        try {
                            db.delete("events", selection, null);
                            break;
                        } catch (SQLiteDatabaseLockedException ignored) {
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Database or JSON failures end the run here, and the rows stay in place.
            Log.e("AnalyticsDataSender", "Upload failed", e);
        } finally {
            if (db != null) {
                try {
                    // The database is closed before its helper, and each close has its own catch
                    // so one failing close does not skip the other.
                    db.close();
                } catch (Exception ignored) {
                }
            }
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * At most one run is pending. A request that lands earlier replaces the pending one; a later
     * or equal one is ignored. Example: pending at 10000, a request at 9000 reposts, one at 12000
     * returns. A delay of 0 or less cancels the pending run and posts now, unless an upload is
     * already running; then the pending run stays.
     */
    private synchronized void scheduleUpload(int delayMillis) {
        if (delayMillis > 0) {
            long uptime = SystemClock.uptimeMillis() + delayMillis;
            if (mScheduledUploadUptime > 0L) {
                if (uptime >= mScheduledUploadUptime) {
                    return;
                } else {
                    mWorkerHandler.removeCallbacks(mUploadRunnable);
                    mScheduledUploadUptime = 0L;
                }
            }
            if (0L == mScheduledUploadUptime) {
                mScheduledUploadUptime = uptime;
                boolean posted = mWorkerHandler.postAtTime(mUploadRunnable, uptime);
                if (!posted) {
                    Log.w("AnalyticsDataSender", "postAtTime upload failed");
                }
            }
        } else {
            if (!mIsUploading) {
                mWorkerHandler.removeCallbacks(mUploadRunnable);
                mScheduledUploadUptime = 0L;
                mWorkerHandler.post(mUploadRunnable);
            }
        }
    }

    private String selectServer(String deviceID) {
        // The absolute hash picks the list entry: a hash of 17 with 3 servers gives index 2. The
        // same device keeps the same server for as long as the list is unchanged.
        int hash = Math.abs(deviceID.hashCode());
        String json = PreferenceManager.getDefaultSharedPreferences(mAppContext).getString("xd.lobby.bootstrapdata", null);
        if (json != null) {
            try {
                JSONObject jObj = new JSONObject(json);
                if (jObj.has("Analytics-Servers")) {
                    JSONArray servers = jObj.getJSONArray("Analytics-Servers");
                    if (servers.length() > 0) {
                        return servers.getString(hash % servers.length());
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // Null is returned when the preference is absent or malformed, lacks the key, or holds an
        // empty list.
        return null;
    }

    private boolean sendToServer(byte[] body, String deviceID) {
        String server = selectServer(deviceID);
        if (server != null) {
            return sendToServerInternal(server, body);
        }
        else {
            // Without a server the send counts as failed, so the batch stays queued.
            return false;
        }
    }

    /**
     * Returns true only for HTTP 200 with a response body exactly equal to "SUCCESS"; any
     * exception along the way yields false.
     */
    private boolean sendToServerInternal(String server, byte[] body) {
        boolean ok = false;
        HttpURLConnection con = null;
        try {
            URL serverURL = new URL(server);

            con = (HttpURLConnection) serverURL.openConnection();
            con.setDoOutput(true);
            // The header declares the body that handleActionUpload has already gzipped.
            con.addRequestProperty("Content-Encoding", "gzip");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestMethod("POST");
            con.getOutputStream().write(body);
            con.getOutputStream().close();
            int httpResultCode = con.getResponseCode();
            if (HttpURLConnection.HTTP_OK == httpResultCode) {
                InputStream in = new BufferedInputStream(con.getInputStream());
                ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n = in.read(buf);
                while (n >= 0) {
                    resultStream.write(buf, 0, n);
                    n = in.read(buf);
                }
                String result = resultStream.toString();
                resultStream.close();
                in.close();
                ok = result.equals("SUCCESS");
            }
        }
        catch (Exception ignored) {
        }
        finally {
            // Disconnect runs on every path, including after an exception.
            if (con != null) con.disconnect();
        }

        return ok;
    }

    /**
     * A null context is ignored. A delay of 0 or less asks for an immediate run, and a positive
     * delay only brings an earlier pending run forward.
     */
    public static void startUpload(Context context, int delayMillis) {
        if (context != null) {
            getInstance(context).scheduleUpload(delayMillis);
        }
    }
}
