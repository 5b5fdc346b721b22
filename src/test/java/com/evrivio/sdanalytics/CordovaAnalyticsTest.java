/*
 * Drives the CordovaAnalytics plugin the way the app does, through AppHarness exec calls, its
 * static ad-report methods and its pause/resume hooks. Each test then checks the results the
 * plugin leaves behind: rows in the SQLite events table, counters in the default
 * SharedPreferences, and requests captured by a LocalServer. setUp resets the uploader singleton
 * before each test. Tests that check uploads or bootstrap store the server address, as a
 * preference or as meta-data, before startApp, so the plugin reads it when it starts.
 */
package com.evrivio.sdanalytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import lantanix.app.AppHarness;
import lantanix.app.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CordovaAnalyticsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The uploader is a process-wide singleton; each test gets one bound to its own app.
        Field instance = AnalyticsDataSenderService.class.getDeclaredField("sInstance");
        // The field is private and static, so it needs setAccessible, and the null target in set
        // addresses the class itself.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private SharedPreferences prefs() {
        // The plugin keeps its launch counters, session times and bootstrap data here, so tests
        // seed and inspect these keys directly.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Edits the Robolectric shadow of the app's package info, so the plugin sees the value as
     * manifest meta-data; the bootstrap test calls this before startApp so the value is present at
     * startup.
     */
    private void setMetaData(String key, String value) throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** eventID, accountID, subAppID and data of each stored row. */
    private List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        // A fresh helper on each call sees every row committed so far; columns come back by index:
        // 0 eventID, 1 accountID, 2 subAppID, 3 data.
        SQLAnalyticsDataStorage helper = new SQLAnalyticsDataStorage(context);
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT eventID, accountID, subAppID, data FROM events", null)) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        helper.close();
        return rows;
    }

    private String[] row(String eventID) {
        // Returns the first row with that event name, or null when none is left; the upload tests
        // poll for null to see a row deleted after sending.
        for (String[] r : rows()) if (eventID.equals(r[0])) return r;
        return null;
    }

    private static JSONObject object(PluginResult result) throws Exception {
        // getStatus returns an int, so it is compared with the enum's ordinal; any non-OK result
        // fails the test before the message is parsed.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private JSONObject getInfo(Activity main, String args) throws Exception {
        // args is the JSON text of the exec argument array; the call waits up to 10 s for the
        // plugin's answer.
        return object(AppHarness.exec(main, "CordovaAnalytics", "getInfo", new JSONArray(args)).await(10000));
    }

    private static String gunzip(byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GZIPInputStream(new ByteArrayInputStream(body)).transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void getInfoCarriesDeviceMetaDataPreferencesAndLaunchData() throws Exception {
        Activity main = AppHarness.startApp();
        // The first argument is a list of keys to look up: a known key comes back with its value,
        // and an unknown key is left out.
        JSONObject info = getInfo(main, "[[\"LobbyChannelName\", \"NoSuchKey\"]]");
        assertEquals("huawei", info.getString("LobbyChannelName"));
        assertFalse(info.has("NoSuchKey"));
        assertEquals("lantanix-huawei", info.getJSONObject("metadata").getString("SD_BOOTSTRAP_NAME"));
        assertEquals("tobid-app-id", info.getJSONObject("preference").getString("tobid_app_id"));
        // A fresh store with no saved launch count gives "1" on the first start.
        assertEquals("1", info.getString("launchCount"));
        assertTrue(Long.parseLong(info.getString("firstLaunchTime")) > 0);
        assertEquals("android", info.getString("os"));
        assertEquals(32, info.getString("udid").length());
        // No bootstrap preference was stored in this test, so the answer carries no bootstrapData.
        assertFalse(info.has("bootstrapData"));

        // Without the key list the meta-data part is skipped, and the call still answers.
        JSONObject bare = getInfo(main, "[]");
        assertEquals(0, bare.getJSONObject("metadata").length());
        assertEquals("huawei", bare.getString("channelName"));
    }

    @Test
    public void packageQueriesCertificatesAndUninstall() throws Exception {
        Activity main = AppHarness.startApp();
        // The answer is the string "1" for an installed package and "0" for one that is not
        // installed.
        assertEquals("1", AppHarness.exec(main, "CordovaAnalytics", "isPackageInstalled", new JSONArray("[\"lantanix.app\"]")).last().getMessage());
        assertEquals("0", AppHarness.exec(main, "CordovaAnalytics", "isPackageInstalled", new JSONArray("[\"no.such.app\"]")).last().getMessage());

        // getInfoEx answers with a two-item array: a class name, then that object's fields as
        // JSON.
        JSONArray ex = new JSONArray(AppHarness.exec(main, "CordovaAnalytics", "getInfoEx", new JSONArray()).last().getMessage());
        assertEquals("android.content.pm.ApplicationInfo", ex.getString(0));
        assertEquals("lantanix.app", ex.getJSONObject(1).getString("packageName"));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/tls/localhost.p12")) { keys.load(in, "changeit".toCharArray()); }
        Certificate cert = keys.getCertificate("local");
        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        // Two DER certificates written back to back form one Base64 argument; the plugin answers
        // with each certificate separately, and the second equals the original.
        bundle.write(cert.getEncoded());
        bundle.write(cert.getEncoded());
        String arg = Base64.encodeToString(bundle.toByteArray(), Base64.NO_WRAP);
        JSONArray certs = new JSONArray(AppHarness.exec(main, "CordovaAnalytics", "cert", new JSONArray().put(arg)).last().getMessage());
        assertEquals(2, certs.length());
        assertArrayEquals(cert.getEncoded(), Base64.decode(certs.getString(1), Base64.DEFAULT));

        AppHarness.exec(main, "CordovaAnalytics", "uninstall", new JSONArray());
        // The uninstall request is an ACTION_DELETE intent for this app's package URI, captured by
        // the shadow application instead of being started.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:lantanix.app", uninstall.getDataString());
    }

    @Test
    public void eventsAreStoredWithCurrentAccountAndSubApp() throws Exception {
        Activity main = AppHarness.startApp();
        // The sub-app start and login come first, so later events carry subAppID "game7" and
        // accountID "acc1".
        AppHarness.exec(main, "CordovaAnalytics", "onSubAppStart", new JSONArray("[\"game7\"]"));
        AppHarness.exec(main, "CordovaAnalytics", "onLogin", new JSONArray("[{\"accountId\":\"acc1\"}]"));
        PluginResult done = AppHarness.exec(main, "CordovaAnalytics", "onPublicEvent", new JSONArray("[\"LevelUp\", {\"level\":\"3\"}]")).last();
        assertEquals(PluginResult.Status.OK.ordinal(), done.getStatus());

        assertEquals("game7", row("AppStart")[2]);
        // The Logon row stores the account but has no data payload, so data reads as null.
        assertArrayEquals(new String[]{"Logon", "acc1", "game7", null}, row("Logon"));
        String[] levelUp = row("LevelUp");
        assertEquals("acc1", levelUp[1]);
        assertEquals("3", new JSONObject(levelUp[3]).getString("level"));
        assertNotNull(row("Active"));

        // The static reporters write rows without an exec call; a boolean is stored as "1" or "0"
        // and the number 1500 as the string "1500".
        CordovaAnalytics.ReportADResult(main, "RewardedVideo", "tobid", "unit1", true, 1500);
        CordovaAnalytics.ReportADImpression(main, "Interstitial", "pangle", "p1", "tobid", "unit2", "cn");
        CordovaAnalytics.ReportADClick(main, "Banner", "gdt", "g1", "tobid", "unit3", null);
        CordovaAnalytics.ReportADCacheEfficiency(main, false, "RewardedVideo", "tobid", "unit1");
        Map<String, String> filter = new HashMap<>();
        filter.put("reason", "frequency");
        CordovaAnalytics.ReportADFilter(main, "Splash", "ks", "k1", "tobid", "unit4", null, filter);

        JSONObject result = new JSONObject(row("ADPlayResult")[3]);
        assertEquals("1", result.getString("isSuccess"));
        assertEquals("1500", result.getString("delay"));
        assertEquals("cn", new JSONObject(row("ADImpression")[3]).getString("region"));
        assertEquals("gdt", new JSONObject(row("ADClick")[3]).getString("network"));
        assertEquals("0", new JSONObject(row("ADCacheEfficiency")[3]).getString("isCached"));
        assertEquals("frequency", new JSONObject(row("ADFilter")[3]).getString("reason"));
        // The ad rows also pick up the account set by the earlier onLogin.
        assertEquals("acc1", row("ADFilter")[1]);
    }

    @Test
    public void uploadSendsGzippedBatchAndDeletesRowsOnSuccess() throws Exception {
        try (LocalServer server = LocalServer.http()) {
            // Points the uploader at the local server before the app starts, through the
            // "Analytics-Servers" list in the stored bootstrap data.
            prefs().edit().putString(CordovaAnalytics.BOOTSTRAP_DATA_KEY,
                    new JSONObject().put("Analytics-Servers", new JSONArray().put(server.url("/collect"))).toString()).commit();
            Activity main = AppHarness.startApp();
            AppHarness.exec(main, "CordovaAnalytics", "onPublicEvent", new JSONArray("[\"Purchase\", {\"sku\":\"gem\"}, 1]"));
            // The start's own priority records may go out in an earlier batch.
            assertTrue(AppHarness.idleUntil(() -> row("Purchase") == null, 10000));
            // Takes the last request, since startup records may already have gone out in earlier
            // batches.
            LocalServer.Request request = server.requests.get(server.requests.size() - 1);
            assertEquals("POST", request.method);
            assertEquals("gzip", request.headers.get("content-encoding"));
            JSONObject batch = new JSONObject(gunzip(request.body));
            // The batch header carries channel and bundle values from the app's configuration,
            // here "huawei,lantanix" and "lantanix.app".
            assertEquals("huawei,lantanix", batch.getString("channel"));
            assertEquals("lantanix.app", batch.getString("bundle"));
            assertTrue(batch.getJSONArray("events").toString().contains("Purchase"));
        }
    }

    @Test
    public void failedUploadKeepsRowsAndEmptyStoreSendsNothing() throws Exception {
        try (LocalServer server = LocalServer.http()) {
            prefs().edit().putString(CordovaAnalytics.BOOTSTRAP_DATA_KEY,
                    new JSONObject().put("Analytics-Servers", new JSONArray().put(server.url("/collect"))).toString()).commit();
            // With an empty store an upload request sends nothing; the 500 ms wait gives any stray
            // request time to arrive.
            AnalyticsDataSenderService.startUpload(context, 0);
            Thread.sleep(500);
            assertTrue(server.requests.isEmpty());

            // With the server answering "BUSY", the send below counts as failed, and the Tutorial
            // row must still be in the store afterwards.
            server.body = "BUSY";
            AnalyticsDataStorage storage = new AnalyticsDataStorage();
            storage.init(context, "device1", "", "huawei", "lantanix");
            // The final argument 1 makes this record go out at once, so the server sees a request
            // without a flush.
            storage.QueueRecord(context, "Tutorial", null, 1);
            assertTrue(server.await(1, 10000));
            // Gives the uploader time to handle the response before the row is checked.
            Thread.sleep(200);
            assertNotNull(row("Tutorial"));
        }
    }

    @Test
    public void oversizedBatchSendsTheLargestPrefixThatFits() throws Exception {
        try (LocalServer server = LocalServer.http()) {
            prefs().edit().putString(CordovaAnalytics.BOOTSTRAP_DATA_KEY,
                    new JSONObject().put("Analytics-Servers", new JSONArray().put(server.url("/collect"))).toString()).commit();
            AnalyticsDataStorage storage = new AnalyticsDataStorage();
            storage.init(context, "device1", "", "huawei", "lantanix");
            // Seed 7 fixes the random bytes, so batch sizes repeat from run to run. Each 150-byte
            // value encodes to 200 Base64 characters that gzip barely shrinks, so 400 records
            // (about 80,000 characters) cannot fit in one batch.
            Random random = new Random(7);
            for (int i = 0; i < 400; i++) {
                Map<String, String> data = new HashMap<>();
                byte[] noise = new byte[150];
                random.nextBytes(noise);
                data.put("noise", Base64.encodeToString(noise, Base64.NO_WRAP));
                storage.QueueRecord(context, "Noise" + i, data);
            }
            storage.FlushRecordQueue(context);
            assertTrue(server.await(1, 10000));
            // The compressed body stays within 32 × 1024 = 32768 bytes, and it holds some but not
            // all of the 400 records.
            assertTrue(server.requests.get(0).body.length <= 32 * 1024);
            int sent = new JSONObject(gunzip(server.requests.get(0).body)).getJSONArray("events").length();
            assertTrue(sent > 0 && sent < 400);
            // Only the records that were sent are deleted; the rest stay queued.
            assertTrue(AppHarness.idleUntil(() -> rows().size() == 400 - sent, 5000));
        }
    }

    @Test
    public void bootstrapIsFetchedStoredAndReportedWithSsaci() throws Exception {
        try (LocalServer bootstrap = LocalServer.https()) {
            // The ssaci response header is expected back later, parsed into fields next to its raw
            // text.
            bootstrap.body = "{\"Analytics-Servers\":[\"http://127.0.0.1:9/none\"]}";
            bootstrap.responseHeaders.put("ssaci", "region=cn&tier=2");
            setMetaData("SD_BOOTSTRAP_SERVER", bootstrap.hostPort());
            Activity main = AppHarness.startApp();
            assertTrue(bootstrap.await(1, 10000));
            // The request path embeds the bootstrap name and a random query value.
            assertTrue(bootstrap.requests.get(0).path.startsWith("/bootstrap/lantanix-huawei.json?random="));
            assertTrue(AppHarness.idleUntil(() -> prefs().contains(CordovaAnalytics.BOOTSTRAP_DATA_KEY), 5000));

            JSONObject info = getInfo(main, "[[]]");
            assertEquals("http://127.0.0.1:9/none", info.getJSONObject("bootstrapData").getJSONArray("Analytics-Servers").getString(0));
            JSONObject ssaci = info.getJSONObject("ssaci");
            assertEquals("cn", ssaci.getString("region"));
            // The ssaci answer holds each parsed field, plus the whole header under _rawdata.
            assertEquals("region=cn&tier=2", ssaci.getString("_rawdata"));
        }
    }

    @Test
    public void sessionsAreCountedAndReportedAcrossStartsAndPauses() throws Exception {
        // Seeds a prior install with 4 launches and a saved session from 1000000 to 2000000 ms;
        // the start raises the count to 5, keeps the first-launch time, and reports the saved
        // session in seconds as 1000 to 2000.
        prefs().edit().putInt("xd.lobby.launchcount", 4).putLong(CordovaAnalytics.FIRST_LAUNCH_TIME_PREF_KEY, 12345)
                .putLong("xd.lobby.sessionstart", 1000000).putLong("xd.lobby.sessionend", 2000000).commit();
        Activity main = AppHarness.startApp();
        assertEquals(5, prefs().getInt("xd.lobby.launchcount", 0));
        assertEquals(12345, prefs().getLong(CordovaAnalytics.FIRST_LAUNCH_TIME_PREF_KEY, 0));
        assertTrue(AppHarness.idleUntil(() -> row("SessionEnd") != null, 10000));
        JSONObject startup = new JSONObject(row("SessionEnd")[3]);
        assertEquals("startup", startup.getString("type"));
        assertEquals("1000", startup.getString("startTime"));
        assertEquals("2000", startup.getString("endTime"));
        assertNotNull(row("DeviceInfo"));

        CordovaPlugin analytics = AppHarness.plugin(main, "CordovaAnalytics");
        // Backdating the pause time and session end by 6 minutes makes the resume treat this as a
        // long absence; it records a SessionEnd of type foreground and resets pausetime to 0.
        analytics.onPause(false);
        long now = System.currentTimeMillis();
        prefs().edit().putLong("xd.lobby.pausetime", now - 6 * 60 * 1000).putLong("xd.lobby.sessionend", now - 6 * 60 * 1000).commit();
        analytics.onResume(false);
        boolean foreground = false;
        // Scans every row, because several SessionEnd rows exist by now and row() only returns the
        // first.
        for (String[] r : rows()) foreground |= "SessionEnd".equals(r[0]) && r[3].contains("foreground");
        assertTrue(foreground);
        assertEquals(0, prefs().getLong("xd.lobby.pausetime", -1));

        // The timer reports a 5-minute pause as "background"; the return after it starts a new session.
        analytics.onPause(false);
        prefs().edit().putLong("xd.lobby.pausetime", System.currentTimeMillis() - 6 * 60 * 1000).commit();
        // Runs the private checkpoint runnable directly instead of waiting for its timer; after
        // it, sessionstart is 0, and the next resume stores a new start time.
        Field timer = CordovaAnalytics.class.getDeclaredField("m_checkpointRunnable");
        timer.setAccessible(true);
        ((Runnable) timer.get(analytics)).run();
        assertEquals(0, prefs().getLong("xd.lobby.sessionstart", 0));
        analytics.onResume(false);
        assertTrue(prefs().getLong("xd.lobby.sessionstart", 0) > 0);
    }
}
