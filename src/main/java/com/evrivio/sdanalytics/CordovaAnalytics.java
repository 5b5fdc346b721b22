/*
 * Builds a device profile for a Cordova app, keeps a persistent 16-byte device ID, tracks
 * foreground sessions and queues analytics records through a shared AnalyticsDataStorage.
 * pluginInitialize gathers device data and resets the cached session window. It then waits for the
 * OAID step and, when no attribution is stored, for an attribution HTTP query, before it queues
 * DeviceInfo, Active and the previous session and starts a one-minute checkpoint timer. Session
 * start, end and pause timestamps live in default SharedPreferences and are shared by onPause,
 * onResume and the timer thread. Static fields (storage, attribution map, OAID, start time,
 * pending attribution callback) outlive a single plugin instance, and execute dispatches the
 * JavaScript actions.
 */
package com.evrivio.sdanalytics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import b.d.a.c.b_2;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaAnalytics extends CordovaPlugin {

    /**
     * Stored in seconds since the epoch; written on first activation, or whenever it is missing,
     * and read by the checkpoint timer to decide periodic session splits.
     */
    public final static String FIRST_LAUNCH_TIME_PREF_KEY = "xd.lobby.firstlaunchtime";
    /**
     * Wall-clock milliseconds of the last onPause; 0 or absent means the app is not considered
     * paused.
     */
    private final static String PAUSE_TIME_PREF_KEY = "xd.lobby.pausetime";
    /**
     * Start and end of the current session in milliseconds; the end stays 0 until a checkpoint
     * tick writes it, and a session is reported only when both are positive.
     */
    private final static String SESSION_CACHE_START_PREF_KEY = "xd.lobby.sessionstart";
    private final static String SESSION_CACHE_END_PREF_KEY = "xd.lobby.sessionend";
    /**
     * Incremented once per pluginInitialize and exposed in the profile as launchCount.
     */
    private final static String LAUNCH_COUNT_PREF_KEY = "xd.lobby.launchcount";
    /**
     * 3*24*60*60 = 259200 seconds; while the app is younger than this since first launch, the
     * timer splits sessions that reach MIN_SESSION_DURATION_MS.
     */
    private final static long MIN_FIRST_LAUNCH_AGE_SECONDS = 3 * 24 * 60 * 60; // 72 hours
    /**
     * Holds the Calendar day-of-year of the last Active record, so Active is queued at most once
     * for each such day.
     */
    private final static String LAST_ACTIVE_RECORD_PREF_KEY = "xd.lobby.lastreport";
    
    /**
     * Raw JSON text of the last fetched bootstrap document; the first time this key is written,
     * the record queue is flushed at once.
     */
    public final static String BOOTSTRAP_DATA_KEY = "xd.lobby.bootstrapdata";

    private final static String TAG = "CordovaAnalytics";

    /**
     * This key and the next two name the three places the device ID is kept: a Base64 preference,
     * a file in the app's private files directory and a hidden file on shared external storage.
     */
    private final static String PRIVATE_ID_PREF_KEY = "xd.lobby.uuid";
    private final static String PRIVATE_ID_FILE_NAME = "lobbyuuid";
    private final static String ID_FILE_NAME = ".sdadtracid";
    /**
     * JSON text of the last attribution result, including querytime in seconds.
     */
    private final static String ATTRIBUTION_KEY = "xd.lobby.attribution";
    /**
     * Accepts only six colon-separated pairs of uppercase hex digits, which is why MAC strings are
     * upper-cased before matching.
     */
    private final static Pattern macPattern = Pattern.compile("^([0-9A-F]{2}:){5}([0-9A-F]{2})$");
    
    /**
     * OAID state is static, so a later plugin instance reuses a finished wait instead of polling
     * again.
     */
    private static boolean s_oaid_waited = false;
    private static String s_oaid = null;
    /**
     * Set once per process in pluginInitialize; WaitForOAID gives up 3000 ms after it.
     */
    private static long s_startTime = 0;

    /**
     * Stays 0 until notifyTrackingIOInitialized is called; attribution queries are then delayed
     * until 2500 ms after this time.
     */
    private static long s_trackingio_init_time = 0;
    /**
     * At most one pending attribution query; a second registration replaces the first, and
     * notifyTrackingIOInitialized detaches it before running it.
     */
    private static Runnable s_trackingio_init_cb;

    /**
     * Bootstrap host comes from the application metadata and the name from ACRAApplication; the
     * fetch happens only when both are set and the name is non-empty.
     */
    private static String s_bootstrapServer;
    private static String s_bootstrapName;

    private final static long ATTRIB_EXPIRE_TIME = (90 * 24 * 60 * 60);

    /**
     * Labels sent as the network, aggregator and type fields of ad events; ADType_RewardedVideo
     * also selects the priority channel for impressions.
     */
    public static String ADNetwork_Pangle = "pangle";
    public static String ADNetwork_Facebook = "facebook";
    public static String ADNetwork_Admob = "admob";
    public static String ADNetwork_Applovin = "applovin";
    public static String ADNetwork_Mintegral = "mintegral";
    public static String ADNetwork_GDT = "gdt";
    public static String ADNetwork_IronSource = "ironsource";
    public static String ADNetwork_UnityAds = "unity";
    public static String ADNetwork_Vungle = "vungle";
    public static String ADNetwork_KS = "ks";
    public static String ADNetwork_Klevin = "klevin";
    public static String ADNetwork_TopOn = "topOn";
    public static String ADNetwork_Sigmob = "sigmob";
    public static String ADNetwork_Adcolony = "adcolony";
    public static String ADNetwork_Inmobi = "inmobi";

    public static String ADAggregator_Topon= "topon";
    public static String ADAggregator_IronSource= "ironsource";
    public static String ADAggregator_Gromore="gromore";
    public static String ADAggregator_Mi = "mi";
    public static String ADAggregator_Huawei = "huawei";
    public static String ADAggregator_4399 = "4399";
    public static String ADType_Banner="Banner";
    public static String ADType_RewardedVideo="RewardedVideo";
    public static String ADType_Splash="Splash";
    public static String ADType_Interstitial="Interstitial";
    public static String ADType_Native="Native";
    public static String ADType_NativeInterstitial="NativeInterstitial";

    /**
     * One storage instance per process, created in pluginInitialize; the static report methods use
     * it too, so they need pluginInitialize to have run first.
     */
    private static AnalyticsDataStorage s_dataStorage;
    /**
     * Attribution fields with an ATTR_ prefix, rebuilt by mergeToDeviceInfo and copied into every
     * ad event.
     */
    private static Map<String,String> s_attributionInfo;
    /**
     * Device profile built in pluginInitialize, then extended with OAID, signatures and
     * attribution fields, and returned by getInfo.
     */
    private Map<String,String> m_deviceInfo;

    private String m_android_package_name;
    private String m_channelName;

    private String m_device_uuid;

    private String m_siteName;
    private String m_contentRealm;

    /**
     * Set only from a bootstrap response that carries an ssaci header; null when none was
     * received.
     */
    private Map<String, String> m_ServerAssistedClientInfo = null;
    /**
     * Loaded from preferences at startup if not yet set, and replaced by each successfully parsed
     * bootstrap download.
     */
    private JSONObject          m_BootstrapData = null;
    private int m_launchCount = 0;
    /**
     * The handler runs on its own HandlerThread; this field and the runnable are guarded by the
     * instance lock and cleared by stopCheckpointTimer.
     */
    private Handler m_checkpointHandler;
    private Runnable m_checkpointRunnable;
    private static final long CHECKPOINT_INTERVAL_MS = 60 * 1000; // 1 minute
    /**
     * Pauses of at least 5 minutes end the session, both in onResume and in the timer.
     */
    private static final long OFFLINE_THRESHOLD_MS = 5 * 60 * 1000; // 5 minutes
    private static final long MIN_SESSION_DURATION_MS = 30 * 60 * 1000; // 30 minutes

    public CordovaAnalytics() {
    }

    /**
     * Hashes the TalkingData device ID with MD5, which yields exactly the 16 bytes the ID stores
     * expect; it falls back to random bytes only when hashing returns null. deviceInfo is not read
     * here.
     */
    private byte[] GenerateDeviceID(Context context, Map<String, String> deviceInfo) {
        byte[] uuid = null;

        // 尝试从 TalkingData soft id 进行生成
        String tdid = GetDeviceIDFromTD(context);
        uuid = hashString(tdid);

        if (uuid == null) {
            uuid = GenerateRandomID(context);
        }

        return uuid;
    }

    /**
     * On API 26 and above the strong SecureRandom is preferred; if that algorithm is unavailable,
     * or on older versions, the default SecureRandom fills the 16 bytes.
     */
    private byte[] GenerateRandomID(Context context) {
        final byte[] id = new byte[16];
        SecureRandom random = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                random = SecureRandom.getInstanceStrong();
            } catch (NoSuchAlgorithmException e) {
            }
        }
        if (random == null) {
            random = new SecureRandom();
        }
        random.nextBytes(id);
        return id;
    }

    private String GetDeviceIDFromTD(Context context) {
        return TalkingDataSDK.getDeviceId(context);
    }

    /**
     * Fills info with IMEI or MEID, ANDROID_ID, MCC and MNC, and carrier and SIM country codes.
     * Each value is added only when it was read successfully, and a SecurityException from a
     * missing permission just leaves the IMEI out. getDeviceInfo calls this only below API 29.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void GetIMEI(Map<String, String> info) {
        String imei = null;
        String mcc = null, mnc = null;
        TelephonyManager telephonyManager = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = telephonyManager.getDeviceId();
            } else {
                imei = telephonyManager.getImei();
                if (imei == null) {
                    imei = telephonyManager.getMeid();
                    // An all-zero MEID is treated as no identifier at all.
                    if ("000000000000000".equals(imei))
                        imei = null;
                }
            }
        } catch (SecurityException ex) {
        }

        String androidId = null;
        try {
            androidId = Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }

        try {
            //尝试获取MCC, MNC
            String carrier = null;
            // The SIM operator is used only when the SIM is ready; otherwise the registered
            // network operator is tried.
            if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()){
                carrier = telephonyManager.getSimOperator();
            }
            if (carrier == null){
                carrier = telephonyManager.getNetworkOperator();
            }
            // The first three digits become the MCC and the rest the MNC, e.g. "12345" gives MCC
            // "123" and MNC "45"; strings of three characters or fewer set neither.
            if (carrier != null && carrier.length() > 3) {
                mcc = carrier.substring(0, 3);
                mnc = carrier.substring(3);
            }
        } catch (Exception ex) {
        }

        // 尝试获取CarrierCountryCode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 安卓11及以上
            int activeModemsCount = telephonyManager.getActiveModemCount();
            // Takes the first modem slot that reports a non-empty network country and stores it
            // upper-cased.
            for (int i = 0; i < activeModemsCount; i++) {
                String carrierCountryCode = telephonyManager.getNetworkCountryIso(i);
                if (carrierCountryCode != null && !carrierCountryCode.isEmpty()) {
                    info.put("CarrierCountryCode", carrierCountryCode.toUpperCase());
                    break;
                }
            }
        } else {
            String carrierCountryCode = telephonyManager.getNetworkCountryIso();
            if (carrierCountryCode != null && !carrierCountryCode.isEmpty()) {
                info.put("CarrierCountryCode", carrierCountryCode.toUpperCase());
            }
        }
        // 尝试获取SimCountryCode
        String simCountryCode = telephonyManager.getSimCountryIso();
        if (simCountryCode != null && !simCountryCode.isEmpty()) {
            info.put("SimCountryCode", simCountryCode.toUpperCase());
        }

        if (imei != null) {
            info.put("imei", imei);
        }

        if (androidId != null) {
            info.put("android_id", androidId);
        }

        // MNC is stored alongside MCC because both come from the same split, so one check covers
        // both.
        if (mcc != null){
            info.put("MCC",mcc);
            info.put("MNC",mnc);
        }
    }

    /**
     * Returns null when external storage is not mounted, which makes both the read and the write
     * of this store skip it; otherwise the path is a fixed hidden file inside a fixed folder at
     * the storage root.
     */
    private File GetUUIDStorageFile() {
        String rootPath = null;
        File uuidFile = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = rootPath + File.separator + "tencent" + File.separator + ID_FILE_NAME;
            uuidFile = new File(path);
        }

        return uuidFile;
    }

    /**
     * Queues one Active record per day-of-year and writes the day only after queuing. It is called
     * from onPause, onResume, execute and the startup callback, so repeated calls on the same day
     * return early.
     */
    private void RecordActive() {

        Context context = cordova.getActivity().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int last_report_day = prefs.getInt(LAST_ACTIVE_RECORD_PREF_KEY, -1);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        if (last_report_day == today)
            return;

        s_dataStorage.QueueRecord(context, "Active");

        prefs.edit().putInt(LAST_ACTIVE_RECORD_PREF_KEY, today).apply();
    }

    /**
     * Reports whether an ad was served from cache, as isCached "1" or "0".
     */
    public static void ReportADCacheEfficiency(Context context,boolean isCached,String adType,String aggregatorName,String adUnit) {
        Map<String, String> extra = new ArrayMap<>(1);
        extra.put("isCached", isCached ? "1" : "0");
        ReportADEvent(context, "ADCacheEfficiency", adType, null, null, aggregatorName, adUnit, null, extra);
    }

    /**
     * yyb is sent under the region key when it is not null.
     */
    public static void ReportADClick(Context context,String adType,String adNetworkName,String networkUnit,
                                     String aggregatorName,String adUnit, String yyb) {
        ReportADEvent(context, "ADClick", adType, adNetworkName, networkUnit, aggregatorName, adUnit, yyb, null);
    }

    /**
     * isSuccess becomes "1" or "0", and time is sent unchanged as the delay string.
     */
    public static void ReportADResult(Context context,String adType,String aggregatorName,String adUnit,boolean isSuccess,long time) {
        Map<String, String> extra = new ArrayMap<>(2);
        extra.put("isSuccess", isSuccess ? "1" : "0");
        extra.put("delay", String.valueOf(time));
        ReportADEvent(context, "ADPlayResult", adType, null, null, aggregatorName, adUnit, null, extra);
    }


    public static void ReportADImpression(Context context,String adType,String adNetworkName,String networkUnit,
                                          String aggregatorName,String adUnit, String yyb) {
        ReportADEvent(context, "ADImpression", adType, adNetworkName, networkUnit, aggregatorName, adUnit, yyb, null);
    }

    public static void ReportADImpressionWithAccurateEcpm(Context context,String adType,String adNetworkName,String networkUnit,
                                          String aggregatorName,String adUnit,
                                          String precision, String ecpmLevel, double ecpm) {
        ReportADEvent(context, "ADImpression", adType, adNetworkName, networkUnit, aggregatorName, adUnit, null, null);
    }

    /**
     * info is passed as the extra map, so its entries can override type, network and other base
     * fields of the same name.
     */
    public static void ReportADFilter(Context context,String adType,String adNetworkName,String networkUnit,String aggregatorName,String adUnit, String yyb, Map<String, String> info) {
        ReportADEvent(context, "ADFilter", adType, adNetworkName, networkUnit, aggregatorName, adUnit, yyb, info);
    }

    /**
     * Builds the record map in a fixed order: base ad fields, then attribution fields, then extra,
     * so a later source overwrites an earlier key. Null optional fields are left out, while adType
     * is always put, even when null. Rewarded-video impressions are queued with priority 1 and
     * every other ad event with priority 0; s_dataStorage must already exist.
     */
    private static void ReportADEvent(Context context,String eventName,String adType,String adNetworkName,String networkUnit,
                                      String aggregatorName,String adUnit, String yyb, Map<String,String> extra) {
        Map<String, String> info = new HashMap<>();

        info.put("type", adType);
        if (adNetworkName != null) info.put("network", adNetworkName);
        if (networkUnit != null) info.put("unit", networkUnit);
        if (aggregatorName != null) info.put("aggregator", aggregatorName);
        if (adUnit != null) info.put("aggregatorUnit", adUnit);
        if (yyb != null) info.put("region", yyb);
        if(s_attributionInfo != null) {
            info.putAll(s_attributionInfo);
        }
        if (extra != null)
            info.putAll(extra);

        // 视频广告的曝光事件走高优先级通道
        if(ADType_RewardedVideo.equals(adType) && "ADImpression".equals(eventName)){
            s_dataStorage.QueueRecord(context, eventName, info, 1);
        }else{
            s_dataStorage.QueueRecord(context, eventName, info, 0);
        }
    }

    /**
     * DeviceInfo is queued with priority 1.
     */
    private void ReportDeviceInfo(Context context, Map<String,String> deviceInfo) {
     s_dataStorage.QueueRecord(context, "DeviceInfo", deviceInfo, 1);
    }
    
    /**
     * Queues a SessionEnd record only when both timestamps are positive and storage exists,
     * converting milliseconds to whole seconds by integer division, e.g. 90500 ms becomes "90".
     * session_type names the path that ended the session: startup, foreground, background,
     * cross_midnight or periodic.
     */
    private void ReportLastSessionIfPresent(Context context, long pref_start_time, long pref_end_time, String session_type) {
        if (pref_start_time > 0 && pref_end_time > 0 && s_dataStorage != null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put("startTime", String.valueOf((long)(pref_start_time / 1000)));
            hashmap.put("endTime", String.valueOf((long)(pref_end_time / 1000)));
            hashmap.put("type", session_type);
            s_dataStorage.QueueRecord(context, "SessionEnd", hashmap, 1);
        }
    }

    /**
     * Runs cb once the OAID step is over. Below API 29 it finishes at once without an OAID.
     * Otherwise it polls TalkingDataSDK every 100 ms through a Handler on the calling thread's
     * looper, stopping when a non-empty OAID arrives or 3000 ms after s_startTime. The outcome is
     * kept in statics, so later calls only copy the cached OAID into this instance's m_deviceInfo
     * and run cb immediately.
     */
    private void WaitForOAID(final Runnable cb) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            s_oaid_waited = true;
            cb.run();
            return;
        }

        // A wait finished by an earlier call or plugin instance; m_deviceInfo belongs to this
        // instance, so the cached OAID may still need copying in.
        if ( s_oaid_waited ) {
            if ( null != s_oaid ) {
                if ( !m_deviceInfo.containsKey("oaid") ) {
                    m_deviceInfo.put("oaid", s_oaid);
                }
            }
            cb.run();
            return;
        }

        String oaid = TalkingDataSDK.getOAID(cordova.getContext());
        if ( null != oaid && !oaid.isEmpty()) {
            s_oaid = oaid;
            m_deviceInfo.put("oaid", s_oaid);
            s_oaid_waited = true;
            cb.run();
            return;
        }

        // The deadline is measured from s_startTime, e.g. with s_startTime at T a poll at T+3100
        // gives up and runs cb without an OAID.
        if ( System.currentTimeMillis() > s_startTime + 3000) {
            s_oaid_waited = true;
            cb.run();
            return;
        }

        new Handler().postDelayed(
            () -> WaitForOAID(cb),
            100
        );
    }

    /**
     * Each byte becomes two lowercase hex digits: adding 0x100 forces three digits and
     * substring(1) drops the leading 1, e.g. 0x0A gives 266, "10a", then "0a". A 16-byte ID thus
     * becomes 32 characters.
     */
    private String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String temp;
        for (final byte b : bytes) {
            temp = Integer.toString((b & 0xff) + 0x100, 16).substring(1);
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Takes a Base64 string in args[0], parses every X.509 certificate in it and answers with an
     * array of each certificate's DER encoding, Base64-encoded again. A bad argument or parse
     * error is printed, and the array built so far, possibly empty, is still sent with status OK.
     */
    private void certParse(JSONArray data, CallbackContext callbackContext) {
        JSONArray result = new JSONArray();

        try {
            byte[] bs2 = Base64.decode(data.getString(0), Base64.DEFAULT);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream inputStream = new ByteArrayInputStream(bs2);
            Collection<? extends Certificate> c = cf.generateCertificates(inputStream);
            for (Certificate cert : c) {
                System.out.println(cert);
                result.put(Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT));
            }
        } catch (JSONException | CertificateException e) {
            e.printStackTrace();
        }

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
    }

    /**
     * Records up to three MD5 hex digests: sign from ACRAApplication.getInfoStr, sign2 from the
     * first legacy package signature and sign3 from the first current signer on API 28 and above.
     * A digest is stored only when it differs from the one before it, e.g. when all three match
     * only sign is kept, and when sign is null sign2 is stored. A source that can't be read just
     * leaves its key out.
     */
    private void checkSignatures() {
        Context context = cordova.getActivity().getApplicationContext();

        // get sign from app.getinfo
        String sign = null;
        try {
            byte[] signInfoAddon = ACRAApplication.getInfoStr();
            if(null != signInfoAddon){
                sign = md5Hex(signInfoAddon);
            }
        } catch (NoSuchAlgorithmException e) {
        }

        //check app default signature
        String sign2 = null;
        try {
            Signature[] signs2 = context.getPackageManager().getPackageInfo(m_android_package_name, PackageManager.GET_SIGNATURES).signatures;
            if (signs2.length > 0)
                sign2 = md5Hex(signs2[0].toByteArray());
        } catch (Exception ex) {
        }

        //check app  v3 signature
        String sign3 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Signature[] signs3 = context.getPackageManager().getPackageInfo(m_android_package_name, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
                if (signs3.length > 0) {
                    sign3 = md5Hex(signs3[0].toByteArray());
                }
            }catch (Exception ex) {
            }
        }
        if(null != sign){
            m_deviceInfo.put("sign",sign);
        }

        if(null != sign2 && !sign2.equals(sign)){
            m_deviceInfo.put("sign2",sign2);
        }

        if(null != sign3 && !sign3.equals(sign2)){
            m_deviceInfo.put("sign3",sign3);
        }

    }

    /**
     * Looks up the advertising ID client by reflection, so the plugin builds and runs without that
     * library; if any step fails, including the class being absent, nothing is added and a debug
     * line is logged. Only a non-empty ID is stored, with aaidLimited "1" when limit ad tracking
     * is on.
     */
    private void getAAID(Map<String, String> info) {
        try {
            Class clientclass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = clientclass.getMethod("getAdvertisingIdInfo", Context.class);
            Object adIdInfo = getAdvertisingIdInfo.invoke(null, cordova.getActivity().getApplicationContext());
            Method getId = adIdInfo.getClass().getMethod("getId");
            Method isLimitAdTrackingEnabled = adIdInfo.getClass().getMethod("isLimitAdTrackingEnabled");

            String aaid = (String) getId.invoke(adIdInfo);
            Boolean limit = (Boolean) isLimitAdTrackingEnabled.invoke(adIdInfo);

            if (aaid != null && aaid.length() > 0) {
                info.put("aaid", aaid);
                info.put("aaidLimited",limit?"1":"0");
            }

        } catch (Exception ignore) {
            Log.d(TAG, "google env not present,no aaid collected");
        }
    }

    /**
     * Builds a fresh profile map; telephony fields are gathered only below API 29, while the
     * advertising ID is tried on every version. The uuid entry is resolved from, or written to,
     * the ID stores as a side effect.
     */
    private Map<String, String> getDeviceInfo(final CordovaInterface cordova) {
        Map<String, String> info = new HashMap<String, String>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            GetIMEI(info);
        }


        //get UUID
        info.put("uuid", getUniqueID(cordova, info));

        //取得机型
        getDeviceModelInfo(info);

        //取得OS信息
        getDeviceOSInfo(info);

        // 软件环境
        getSoftwareEnv(info);

        // 用户偏好
        getUserPref(info);

        // googlePlay影响的采集项，不随安卓版本过滤
        getAAID(info);

        return info;
    }

    /**
     * Adds manufacturer and model when non-empty, the hardware serial where readable, and the
     * default display size in pixels. The serial comes from Build.SERIAL below API 26, from
     * Build.getSerial on 26 to 28 only with READ_PHONE_STATE, and is never read on 29 and later; a
     * value equal to Build.UNKNOWN is dropped.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void getDeviceModelInfo(Map<String, String> info) {
        if (!Build.MANUFACTURER.isEmpty()) {
            info.put("manufacturer", Build.MANUFACTURER);
        }

        if (!Build.MODEL.isEmpty()) {
            info.put("model", Build.MODEL);
        }

        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 及以上不读取序列号
            } else {
                if (hasPermission(Manifest.permission.READ_PHONE_STATE))
                    try {
                        serial = Build.getSerial();
                    } catch (SecurityException ex) {
                    }
            }
        } else {
            serial = Build.SERIAL;
        }

        if (serial != null && !serial.equals(Build.UNKNOWN)) {
            info.put("hw_serial", serial);
        }

        //获取分辨率
        Display newDisplay = cordova.getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getSize is used rather than getRealSize, so the stored width and height can be smaller
        // than the physical panel.
        newDisplay.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        String widthPixel = Integer.toString(screenWidth);
        String heightPixel = Integer.toString(screenHeight);
        info.put("displayWidth", widthPixel);
        info.put("displayHeight", heightPixel);
    }

    /**
     * Adds the release string and the API level as os_release and os_api.
     */
    private void getDeviceOSInfo(Map<String, String> info) {
        //os version
        String osVersion = Build.VERSION.RELEASE;
        info.put("os_release", osVersion);

        //api level
        String apiLevel = Integer.toString(Build.VERSION.SDK_INT);
        info.put("os_api", apiLevel);
    }

    /**
     * Defers the reply until the OAID step ends, so the returned profile includes the OAID when
     * one was found; a JSONException while replying is swallowed and the callback then gets no
     * answer.
     */
    private void getInfo(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        WaitForOAID( () -> {
            try { getInfo_after_oaid(args, callbackContext);} catch (JSONException ignore) {}
        });
    }

    /**
     * Answers with a two-element array: the runtime class name of ApplicationInfo and an object of
     * all its public fields read by reflection. Fields that can't be read or put into JSON are
     * skipped.
     */
    private void getInfoEx(final JSONArray args, final CallbackContext callbackContext) {
        JSONArray res = new JSONArray();
        JSONObject appJSON = new JSONObject();
        ApplicationInfo appInfo = cordova.getContext().getApplicationInfo();
        res.put(appInfo.getClass().getName());
        for (Field f : appInfo.getClass().getFields()) {
            if (!f.isEnumConstant()) {
                try {
                    Object value = f.get(appInfo);
                    appJSON.put(f.getName(), value);
                } catch (IllegalAccessException | JSONException ignore) {
                }
            }
        }
        res.put(appJSON);
        callbackContext.success(res);
    }

        /**
         * Composes the reply: all m_deviceInfo entries, then fixed fields that override same-named
         * entries, then the metadata keys named in args[0], the whole metadata bundle under
         * metadata, Cordova preferences under preference, and bootstrap and ssaci data when
         * present. Any failure while reading the package metadata or args ends only that block, so
         * metadata may be empty or partial.
         */
        private void getInfo_after_oaid(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        JSONObject metaData = new JSONObject();
        JSONObject preference = new JSONObject();

        // device info
        for (Map.Entry<String, String> item : m_deviceInfo.entrySet()) {
            deviceInfo.put(item.getKey(), item.getValue());
        }
        deviceInfo.put("udid", m_device_uuid);
        deviceInfo.put("channelName", m_channelName);
        deviceInfo.put("siteName", m_siteName);
        deviceInfo.put("contentRealm", m_contentRealm);
        deviceInfo.put("os","android");

        //app info

        try {
            PackageManager packageManager = cordova.getActivity().getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(m_android_package_name, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            JSONArray keys = args.getJSONArray(0);
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                // Requested keys found in the metadata are copied to the top level as strings,
                // next to the device fields.
                if (bundle.containsKey(key)) {
                    deviceInfo.put(key, bundle.get(key).toString());
                }
            }

            for (String key : bundle.keySet()) {
                Object a = bundle.get(key);
                try {
                    // Values that JSONObject can't accept are skipped one by one.
                    metaData.put(key, a);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }

        CordovaPreferences prefs = webView.getPreferences();
        Map<String, String> all = prefs.getAll();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            preference.put(entry.getKey(), entry.getValue());
        }

        deviceInfo.put("metadata", metaData);
        deviceInfo.put("preference",preference);
        
        if ( m_BootstrapData != null ) {
            deviceInfo.put("bootstrapData", m_BootstrapData);
        }
        
        if ( m_ServerAssistedClientInfo != null ) {
            deviceInfo.put("ssaci", new JSONObject(m_ServerAssistedClientInfo));
        }

        callbackContext.success(deviceInfo);
    }

    /**
     * Returns null for both a failed lookup and an empty name, so callers need a single null
     * check.
     */
    private String getInstallerPackageName() {
        String packageName = null;
        try {
            packageName = cordova.getContext().getPackageManager().getInstallerPackageName(cordova.getContext().getPackageName());
        } catch (Exception ex) {
        }
        if (packageName != null && packageName.isEmpty())
            packageName = null;
        return packageName;
    }

    /**
     * The WebView version source depends on the API level: 26 and above use the public getter, 21
     * to 25 call the hidden WebViewFactory by reflection, and older versions read the package by
     * its fixed name. Any failure, including a null PackageInfo, skips WebviewVer; installFrom is
     * added whenever the installer is known.
     */
    private void getSoftwareEnv(Map<String, String> info) {
        try {
            PackageInfo pi = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pi = WebView.getCurrentWebViewPackage();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                @SuppressLint("PrivateApi")
                Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
                Method getLoadedPackageInfo = webViewFactoryClass.getMethod("getLoadedPackageInfo");
                pi = (PackageInfo) getLoadedPackageInfo.invoke(null);
            } else {
                PackageManager manager = cordova.getActivity().getPackageManager();
                pi = manager.getPackageInfo("com.google.android.webview", 0);
            }
            info.put("WebviewVer", pi.versionName);
        } catch (Exception ex) {
        }

        String from = getInstallerPackageName();
        if (from != null)
            info.put("installFrom", from);
    }

    /**
     * Returns true only when a stored attribution JSON exists and parses; it is then merged into
     * the attribution map and the device info. pluginInitialize uses the result to skip the
     * network query.
     */
    private boolean getStoredTrackingIOAttribInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String attrib = prefs.getString(ATTRIBUTION_KEY, null);
        if ( null == attrib ) return false;

        try {
            JSONObject jsonObject = new JSONObject(attrib);
            long query_time = jsonObject.optLong("querytime", 0);
            long now_time = (new Date()).getTime() / 1000;

            mergeToDeviceInfo(jsonObject);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads the ID from three stores and uses the first found in this order: private file,
     * preference, external file; if none has one, a new ID is generated. Every store that lacked a
     * readable ID is then written with the chosen one, e.g. after app data is cleared an ID that
     * survives in the external file is restored to the private file and the preference. Returns
     * the 32-character hex form.
     */
    private String getUniqueID(CordovaInterface cordova, Map<String, String> info) {
        Context context = cordova.getActivity().getApplicationContext();

        File uuidFile = GetUUIDStorageFile();
        File appFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + PRIVATE_ID_FILE_NAME);

        byte[] id = null;

        // 优先尝试从区分包名的存储获取ID
        byte[] pFileUUID = tryReadIDFromFile(appFile);
        // 尝试从外部存储文件读取
        byte[] fileUUID = tryReadIDFromFile(uuidFile);
        // 尝试从Pref读取
        byte[] prefUUID = tryReadIDFromPref(context, PRIVATE_ID_PREF_KEY);

        //获取UUID时，优先读取带包名区分的ID，如果没有，再尝试读取无包名的ID。
        if (pFileUUID != null) {
            id = pFileUUID;
        } else if (prefUUID != null) {
            id = prefUUID;
        } else if (fileUUID != null) {
            id = fileUUID;
        }
        //尝试生成新的ID
        if (id == null) {
            id = GenerateDeviceID(context, info);
        }
        //更新带包名区分的id
        if (pFileUUID == null) {
            tryWriteIDToFile(id, appFile);
        }
        //更新存储到prefer
        if (prefUUID == null) {
            tryWriteIDToPref(context, id, PRIVATE_ID_PREF_KEY);
        }
        //更新无包名的id
        if (fileUUID == null) {
            tryWriteIDToFile(id, uuidFile);
        }


        return byte2Hex(id);
    }

    /**
     * Stores the first configured locale's country, upper-cased, only when it has exactly two
     * characters; an empty value or any other length is dropped.
     */
    private void getUserPref(Map<String, String> info) {
        String prefCountryCode = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            prefCountryCode = cordova.getContext().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            prefCountryCode = cordova.getContext().getResources().getConfiguration().locale.getCountry();
        }

        if(prefCountryCode.length() == 2){
            info.put("countryCode", prefCountryCode.toUpperCase());
        }
    }

    /**
     * MD5 digest of the UTF-8 bytes, 16 bytes long, or null if MD5 is unavailable.
     */
    private byte[] hashString(String s) {
        byte[] uuid = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            uuid = md.digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
        }
        return uuid;
    }

    /**
     * The same digest as hex through byte2Hex, 32 lowercase characters.
     */
    private String md5Hex(final byte[] content) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return byte2Hex(md.digest(content));
    }
    /**
     * Rebuilds s_attributionInfo from jsonObject: every key except querytime and clicktime is
     * stored as a string with an ATTR_ prefix, and ATTR_time gets clicktime if present, else
     * querytime, else "0". The result is also copied into m_deviceInfo. E.g.
     * {"nonorganic":1,"querytime":100} yields ATTR_nonorganic "1" and ATTR_time "100".
     */
    private void mergeToDeviceInfo(JSONObject jsonObject){
        if ( null == s_attributionInfo ){
            s_attributionInfo = new HashMap<>(jsonObject.length());
        }else{
            s_attributionInfo.clear();
        }

        //attribution
        Iterator<String> keys = jsonObject.keys();
        String keyString = "";
        String query_time = jsonObject.optString("clicktime",null);
        if(null == query_time){
            query_time = jsonObject.optString("querytime","0");
        }
        while (keys.hasNext()) {
            keyString = keys.next();
            if("querytime".equals(keyString) || "clicktime".equals(keyString)){
                continue;
            }
            try {
                String k = "ATTR_" + keyString;
                String v = jsonObject.getString(keyString);
                s_attributionInfo.put(k,v);
            } catch (JSONException ignored) {
            }
        }
        s_attributionInfo.put("ATTR_time",query_time);
        m_deviceInfo.putAll(s_attributionInfo);
    }

    /**
     * Called when the attribution SDK is ready. The first call fixes the init time; a pending
     * query callback is detached before it runs, so it runs once even if this is called again.
     */
    public static void notifyTrackingIOInitialized() {
        if ( 0 == s_trackingio_init_time ) {
            s_trackingio_init_time = System.currentTimeMillis();
        }
        if ( null != s_trackingio_init_cb ) {
            Runnable f = s_trackingio_init_cb;
            s_trackingio_init_cb = null;
            f.run();
        }
    }

    /**
     * args[0] must be an object with accountId; the account is set on the storage before the Logon
     * record is queued.
     */
    private  void onLogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject user = args.getJSONObject(0);
        String accountId = user.getString("accountId");
        s_dataStorage.setAccountID(accountId);

        s_dataStorage.QueueRecord(cordova.getActivity().getApplicationContext(),"Logon");
        callbackContext.success();
    }

    /**
     * args are the event name, an object whose values are all read as strings, and an optional
     * priority that defaults to 0. A positive priority uses the priority overload of QueueRecord;
     * zero or a negative value uses the default overload.
     */
    private void onPublicEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String event = args.getString(0);
        JSONObject data = args.getJSONObject(1);
        int priority = args.optInt(2,0);

        Map<String,String> props = new HashMap<>();
        for(Iterator<String> iter = data.keys(); iter.hasNext();) {
            String key = iter.next();
            String value = data.getString(key);
            props.put(key,value);
        }

        if(priority > 0){
            s_dataStorage.QueueRecord(cordova.getActivity().getApplicationContext(), event,props,priority);
        }else {
            s_dataStorage.QueueRecord(cordova.getActivity().getApplicationContext(), event, props);
        }
        callbackContext.success();
    }

    /**
     * Sets the sub-app ID on the storage before AppStart is queued, then passes the ID to b_2.b.
     */
    private void onSubAppStart(JSONArray args, CallbackContext callbackContext) throws JSONException{
        String appId = args.getString(0);
        s_dataStorage.setSubAppID(appId);

        s_dataStorage.QueueRecord(cordova.getActivity().getApplicationContext(), "AppStart");

        b_2.b(cordova.getActivity().getApplicationContext(), "AppID",appId);
        callbackContext.success();
    }

    /**
     * Copies srcKey to dstKey as a string only when it is present; the result tells whether it was
     * copied.
     */
    private boolean optJsonString(@NonNull JSONObject jsonObject, @NonNull String srcKey, @NonNull JSONObject dst, @NonNull String dstKey) throws JSONException {
        if(jsonObject.has(srcKey)) {
            dst.put(dstKey, jsonObject.getString(srcKey));
            return true;
        }
        return false;
    }

    /**
     * ssaci is a query string, so it is placed behind a placeholder URI for Uri to split into
     * parameters; the raw string and the request and return times in seconds with three decimals
     * are kept too, e.g. 1234 ms becomes "1.234". data that parses as JSON replaces
     * m_BootstrapData and is saved, and the queue is flushed only the first time any bootstrap
     * data is saved. Invalid JSON leaves the earlier data and preference as they were.
     */
    private void parseBootstrapData(String ssaci, String data, long requestTime, long returnTime) {
        if ( null != ssaci && !ssaci.isEmpty() ) {

            Uri uri = Uri.parse("https://localhost/?" + ssaci);
            m_ServerAssistedClientInfo = new HashMap<>();

            // raw string
            m_ServerAssistedClientInfo.put("_rawdata", ssaci);
            m_ServerAssistedClientInfo.put("requestTime", String.format("%.3f", (double)requestTime / 1000.0));
            m_ServerAssistedClientInfo.put("returnTime", String.format("%.3f", (double)returnTime / 1000.0));

            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                m_ServerAssistedClientInfo.put(key, value);
            }
        }
        if ( null != data ) {
            try {
                m_BootstrapData = new JSONObject(data);
                // 保存引导数据
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cordova.getContext());
                // Checked before writing, because afterwards the key always exists.
                boolean haveBootstrapData = sp.contains(BOOTSTRAP_DATA_KEY);

                SharedPreferences.Editor edit = sp.edit();
                edit.putString(BOOTSTRAP_DATA_KEY, data);
                edit.apply();

                if ( !haveBootstrapData ) {
                    // 首次获取自定义引导数据，立即flush当前数据队列
                    s_dataStorage.FlushRecordQueue(cordova.getContext());
                }

            } catch (JSONException ex) {
            }
        }
    }

    /**
     * Reads info.result from the response. non_organic stores nonorganic 1, the query time in
     * seconds and any of six click fields under shorter names; organic and the literal "null"
     * store nonorganic 0 and the query time; other results or bad JSON store nothing. A non-empty
     * result is saved and merged on the UI thread rather than on the worker thread that parsed it.
     */
    private void parseTrackingIOResult(String raw_data){
        JSONObject infoOnly = new JSONObject();
        try {
            JSONObject json_response = new JSONObject(raw_data);
            JSONObject json_info = json_response.getJSONObject("info");

            final String result = json_info.getString("result");
            switch (result) {
                case "non_organic":
                    infoOnly.put("nonorganic", 1);
                    infoOnly.put("querytime", (new Date()).getTime() / 1000);
                    optJsonString(json_info, "clicktime", infoOnly, "clicktime");
                    optJsonString(json_info, "channel", infoOnly, "channel");
                    optJsonString(json_info, "spreadname", infoOnly, "spreadname");
                    optJsonString(json_info, "groupid", infoOnly, "group");
                    optJsonString(json_info, "planid", infoOnly, "plan");
                    optJsonString(json_info, "creativeid", infoOnly, "creative");
                    break;
                case "organic":
                    infoOnly.put("nonorganic", 0);
                    infoOnly.put("querytime", (new Date()).getTime() / 1000);
                    break;
                case "null":
                    infoOnly.put("nonorganic", 0);
                    infoOnly.put("querytime", (new Date()).getTime() / 1000);
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
        }

        if ( infoOnly.length() > 0 ) {
            cordova.getActivity().runOnUiThread(() -> {
                saveAttributionResult(infoOnly);
                mergeToDeviceInfo(infoOnly);
            });
        }
    }

    /**
     * Overwrites the stored attribution JSON; apply writes it asynchronously.
     */
    private void saveAttributionResult(JSONObject jsonObject){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cordova.getContext());
        String attrib = jsonObject.toString();
        prefs.edit().putString(ATTRIBUTION_KEY, attrib).apply();
    }

    /**
     * Blocking GET meant for a worker thread; only a 200 response is read, fully into memory, and
     * handed to parseTrackingIOResult. Other status codes and IO errors are dropped without
     * notice, and the connection is disconnected in every case.
     */
    @WorkerThread
    private void sendTrackingIOAttributionQuery(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL attribute_url = new URL(url);
            urlConnection = (HttpURLConnection) attribute_url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            if (200 == urlConnection.getResponseCode()) {
                String raw_data = null;

                InputStream input = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = input.read(buffer);
                while (len >= 0) {
                    outputStream.write(buffer, 0, len);
                    len = input.read(buffer);
                }
                raw_data = outputStream.toString();
                outputStream.close();
                input.close();

                parseTrackingIOResult(raw_data);
            }
        } catch (IOException ignored) {
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Must run before any action or static report, because it creates s_dataStorage and
     * m_deviceInfo. Order matters: s_startTime starts the OAID deadline, the ID stores are settled
     * before storage init receives the uuid, and the previous session window is read before being
     * reset. The startup reports wait until the OAID step and, without stored attribution, the
     * attribution query have finished.
     */
    @Override
    public void pluginInitialize() {
        super.pluginInitialize();

        // Kept for the process lifetime, so a recreated plugin keeps the first start time and the
        // original OAID deadline.
        if ( 0 == s_startTime ) {
            s_startTime = System.currentTimeMillis();
        }

        final Context context = cordova.getActivity().getApplicationContext();
        // Started here, before the device ID and OAID are requested from the same SDK.
        TalkingDataSDK.startA(cordova.getContext());

        if ( s_dataStorage == null ) {
            s_dataStorage = new AnalyticsDataStorage();
        }
        //获得渠道号
        m_channelName = "";
        m_siteName = "";
        m_android_package_name = context.getPackageName();
        try {
            final ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(m_android_package_name, PackageManager.GET_META_DATA);

            // If the metadata bundle is absent the exception is caught; channel and site then stay
            // empty while content realm and the bootstrap fields stay unset.
            m_channelName = ai.metaData.getString("LobbyChannelName","");
            m_siteName = ai.metaData.getString("LobbySiteName", "");
            m_contentRealm = ai.metaData.getString("LobbyContentRealm","");

            s_bootstrapServer = ai.metaData.getString("SD_BOOTSTRAP_SERVER", null);
            s_bootstrapName = ACRAApplication.getBootstrapName();

        } catch (Exception ignored) {
        }

        // 升级启动计数
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cordova.getContext());
        m_launchCount = preferences.getInt(LAUNCH_COUNT_PREF_KEY, 0);
        // E.g. a stored count of 0 means first activation, so the count becomes 1 and the first
        // launch time becomes s_startTime in seconds; a stored count of 4 becomes 5 and keeps the
        // existing time unless that time is missing.
        boolean isFirstActivation = m_launchCount == 0;
        m_launchCount += 1;
        preferences.edit().putInt(LAUNCH_COUNT_PREF_KEY, m_launchCount).apply();
        long firstLaunchTime = 0;
        firstLaunchTime = preferences.getLong(FIRST_LAUNCH_TIME_PREF_KEY,0);
        if (isFirstActivation || firstLaunchTime == 0) {
            firstLaunchTime = s_startTime / 1000;
            preferences.edit().putLong(FIRST_LAUNCH_TIME_PREF_KEY, firstLaunchTime).apply();
        }

        m_deviceInfo = getDeviceInfo(cordova);
        // os and bundleID are added after the profile is built, so they replace any same-named
        // entries.
        m_deviceInfo.put("os","android");
        m_deviceInfo.put("bundleID", m_android_package_name);
        m_deviceInfo.put("launchCount", String.valueOf(m_launchCount));
        m_deviceInfo.put("firstLaunchTime", String.valueOf(firstLaunchTime));

        // The uuid was filled by getUniqueID during getDeviceInfo.
        m_device_uuid = m_deviceInfo.get("uuid");

        checkSignatures();

        // The previous run's session window is read before being cleared; its end is set only by
        // checkpoint ticks, so a run shorter than one interval has end 0 and is not reported.
        final long latest_session_start = preferences.getLong(SESSION_CACHE_START_PREF_KEY, 0);
        final long latest_session_end = preferences.getLong(SESSION_CACHE_END_PREF_KEY, 0);

        // The pause time is cleared too, so onResume in this run never counts an old pause as idle
        // time; the new session then starts now with no end.
        preferences.edit().remove(SESSION_CACHE_START_PREF_KEY).remove(SESSION_CACHE_END_PREF_KEY).remove(PAUSE_TIME_PREF_KEY).apply();
        preferences.edit().putLong(SESSION_CACHE_START_PREF_KEY, System.currentTimeMillis()).apply();

        // 加载引导数据
        if ( null == m_BootstrapData ) {
            String dataString = preferences.getString(BOOTSTRAP_DATA_KEY, null);
            if ( dataString != null ) {
                try {
                    m_BootstrapData = new JSONObject(dataString);
                } catch (JSONException ignored) {
                }
            }
        }

        s_dataStorage.init(cordova.getActivity(), m_device_uuid, "", m_channelName, m_siteName);

        // Stored attribution makes the network query unnecessary, so the startup reports go out as
        // soon as the OAID step ends.
        final boolean attr_exist = getStoredTrackingIOAttribInfo(cordova.getContext());

        WaitForOAID(( ) -> {
            // Both branches queue the same reports in the same order; the else branch first tries
            // the attribution query so that ATTR_ fields can be part of DeviceInfo.
            if ( attr_exist ) {
                ReportDeviceInfo(context, m_deviceInfo);
                RecordActive();
                ReportLastSessionIfPresent(context, latest_session_start, latest_session_end, "startup");
                startCheckpointTimer(context);
            }
            else{
                tryGetTrackingIOAttribution(() -> {
                    ReportDeviceInfo(context, m_deviceInfo);
                    RecordActive();
                    ReportLastSessionIfPresent(context, latest_session_start, latest_session_end, "startup");
                    startCheckpointTimer(context);
                });
            }
        });

        // The bootstrap fetch blocks on the network, so it runs on Cordova's thread pool with up
        // to 5 attempts; its callback does nothing.
        cordova.getThreadPool().submit(() -> {
            // 等待引导数据
            waitForBoostrapData(() -> {
            }, 5);
        });
    }

    /**
     * Fetches the bootstrap JSON and its ssaci header, then runs cb; without a server and a
     * non-empty name it runs cb at once. A random UUID query parameter makes every request URL
     * distinct. After an IO error it retries 3000 ms later while retries is above 1, so 5 allows
     * five attempts; cb runs after any completed request, including a non-200 one, but not when
     * every attempt fails.
     */
    @WorkerThread
    private void waitForBoostrapData(final Runnable cb, int retries) {
        if ( null == s_bootstrapName || null == s_bootstrapServer || s_bootstrapName.isEmpty() ) {
            // no bootstrap info
            cb.run();
            return;
        }

        String url =
                "https://" + s_bootstrapServer + "/bootstrap/" + s_bootstrapName + ".json"
                + "?" + "random=" + UUID.randomUUID().toString();

        HttpURLConnection urlConnection = null;
        try {
            long reqTime = System.currentTimeMillis();

            URL bootstrap_url = new URL(url);
            urlConnection = (HttpURLConnection) bootstrap_url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            if (200 == urlConnection.getResponseCode()) {
                long retTime = System.currentTimeMillis();

                String raw_data = null;

                InputStream input = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = input.read(buffer);
                while (len >= 0) {
                    outputStream.write(buffer, 0, len);
                    len = input.read(buffer);
                }
                raw_data = outputStream.toString();
                String custom_data = urlConnection.getHeaderField("ssaci");
                outputStream.close();
                input.close();

                // 解析
                parseBootstrapData(custom_data, raw_data, reqTime, retTime);
            }
            urlConnection.disconnect();

            cb.run();
        } catch (IOException ignored) {
            if (urlConnection != null) urlConnection.disconnect();
            if ( retries > 1 ) {
                // 工作线程没有 Looper，重试经主线程调度
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> cordova.getThreadPool().submit(
                                () -> {
                                    waitForBoostrapData(cb, retries - 1);
                                }
                        ),
                        3000
                );
            }
        }

    }

    /**
     * Builds an attribution query URL from the trackingio_app_key Cordova preference and one
     * device identifier: below API 29 the IMEI, or else the upper-cased ANDROID_ID, both sent as
     * the imei parameter; on API 29 and above the upper-cased OAID. With no key or no identifier,
     * cb runs immediately and no query is sent.
     */
    private void tryGetTrackingIOAttribution(final Runnable cb) {
        String configuredKey = webView.getPreferences().getString("trackingio_app_key", null);
        if ( null == configuredKey ) {
            cb.run();
            return;
        }

        String url = "https://uri6.com/tkio/attributionquery?appkey=" + configuredKey + "&os=android";
        boolean requestSent = false;
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            if (m_deviceInfo.containsKey("imei")) {
                url += ("&imei=" + m_deviceInfo.get("imei"));
                requestSent = true;
            } else if (m_deviceInfo.containsKey("android_id")) {
                url += ("&imei=" + m_deviceInfo.get("android_id").toUpperCase());
                requestSent = true;
            }
        }
        else {
            if ( m_deviceInfo.containsKey("oaid") ) {
                url += ("&oaid=" + m_deviceInfo.get("oaid").toUpperCase());
                requestSent = true;
            }
        }

        if ( !requestSent ) {
            cb.run();
            return;
        }

        // 如果 TrackingIO 尚未初始化，等初始化通知后再查询
        if ( 0 == CordovaAnalytics.s_trackingio_init_time ) {
            // Without an init time the query is parked as the single pending callback and runs
            // from notifyTrackingIOInitialized; until then cb, and with it the startup reports,
            // waits.
            final String PLUGIN_URL = url;
            CordovaAnalytics.s_trackingio_init_cb = () -> {
                CordovaAnalytics.this.sendTrackingioQuery(cb, PLUGIN_URL);
            };
        }
        else {
            CordovaAnalytics.this.sendTrackingioQuery(cb, url);
        }
    }

    /**
     * Delays the query until 2500 ms after the attribution SDK reported ready, e.g. ready at T and
     * called at T+1000 gives 1500 ms; if that point has passed, the delay is negative and the post
     * runs as soon as possible. The HTTP request runs on the thread pool, and cb is then posted to
     * the UI thread whatever the outcome.
     */
    private void sendTrackingioQuery(final Runnable cb, final String url) {
        long waitTime = CordovaAnalytics.s_trackingio_init_time + 2500 - System.currentTimeMillis();
        new Handler().postDelayed(
                () -> cordova.getThreadPool().submit(() -> {
                    sendTrackingIOAttributionQuery(url);
                    cordova.getActivity().runOnUiThread(cb);
                }),
                waitTime
        );
    }

    /**
     * A file ID counts only when 16 bytes come back from a single read call; shorter files, read
     * errors and an all-zero buffer all give null.
     */
    private byte[] tryReadIDFromFile(File file) {
        byte[] uuid = null;

        if (file != null && file.exists() && file.canRead()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                uuid = new byte[16];
                int readLen = fis.read(uuid, 0, 16);
                fis.close();
                if (16 != readLen) {
                    uuid = null;
                }
            } catch (IOException ex) {
                uuid = null;
            }
        }

        if (Arrays.equals(uuid, new byte[16])) {
            // 全零ID，为非法ID
            uuid = null;
        }

        return uuid;
    }

    /**
     * Decodes the Base64 preference and accepts it only at exactly 16 bytes; missing values and
     * decode errors give null.
     */
    private byte[] tryReadIDFromPref(Context context, String key) {
        byte[] uuid = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String sid = prefs.getString(key, null);
            if (sid != null) {
                uuid = Base64.decode(sid, Base64.DEFAULT);
                if (uuid == null || uuid.length != 16) {
                    uuid = null;
                }
            }
        } catch (Exception ignored) {
        }

        return uuid;
    }

    /**
     * createNewFile succeeds only when the file doesn't exist yet, so an existing file is never
     * overwritten, even one that failed to read. Missing parent folders are created first, and IO
     * failures are ignored.
     */
    private void tryWriteIDToFile(byte[] uuid, File file) {
        if (file == null) {
            return;
        }

        try {
            String dirPath = file.getParent();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            if ( dir.exists() && file.createNewFile() ) {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(uuid);
                fos.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * commit writes synchronously, unlike the apply calls elsewhere; any failure is ignored.
     */
    private void tryWriteIDToPref(Context context, byte[] uuid, String key) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, Base64.encodeToString(uuid, Base64.DEFAULT));
                editor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the pause time before anything else, so the checkpoint timer and onResume can
     * measure the time away. RecordActive and the flush happen only once pluginInitialize has
     * created the storage.
     */
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        Context ctx = cordova.getActivity().getApplicationContext();
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putLong(PAUSE_TIME_PREF_KEY, System.currentTimeMillis()).apply();
        
        if (s_dataStorage != null) {
            RecordActive();
            s_dataStorage.FlushRecordQueue(cordova.getContext());
        }
    }

    /**
     * Idle time is now minus the saved pause time, or 0 when none is saved. At or above 5 minutes,
     * e.g. 360000 ms against 300000, the old session is reported as foreground, a new one starts
     * now and the timer restarts. If the timer already ended the session in the background, start
     * and end were removed, so this report is skipped rather than repeated.
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if ( s_dataStorage != null ) {
            RecordActive();
            Context ctx = cordova.getActivity().getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            long pause_time = preferences.getLong(PAUSE_TIME_PREF_KEY, 0);
            long idle_ms = 0;
            
            if(pause_time > 0){
                idle_ms = System.currentTimeMillis() - pause_time;
            }

            if ( idle_ms >= OFFLINE_THRESHOLD_MS) {
                // 后台时间超过5分钟，结束上一个会话
                stopCheckpointTimer();

                // 上报上次遗留的session
                long session_start_saved = preferences.getLong(SESSION_CACHE_START_PREF_KEY, 0);
                long session_end_saved = preferences.getLong(SESSION_CACHE_END_PREF_KEY, 0);

                ReportLastSessionIfPresent(ctx, session_start_saved, session_end_saved, "foreground");

                // 更新会话信息
                preferences.edit()
                        .putLong(SESSION_CACHE_START_PREF_KEY, System.currentTimeMillis())
                        .putLong(SESSION_CACHE_END_PREF_KEY, 0)
                        .putLong(PAUSE_TIME_PREF_KEY, 0)
                        .apply();

                // 重新启动定时器
                startCheckpointTimer(ctx);
            } else {
                // 正常恢复，清除 pause_time
                 preferences.edit()
                        .putLong(PAUSE_TIME_PREF_KEY, 0)
                        .apply();
            }
        }
    }

    /**
     * Returns the Wi-Fi MAC in upper case, or null. It first formats the wlan0 interface address,
     * then, only if that gave nothing and ACCESS_WIFI_STATE is granted, asks WifiManager.
     * Placeholder and malformed values are rejected at the end.
     */
    String getMac(Context context) {
        String mac_str = null;

        // 尝试从NetworkInterface获得本机MAC
        // wlan0为WIFI的地址
        String defaultMacValue = null;
        String interfaceName = "wlan0";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface item : interfaces) {
                if (item.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = null;
                    try {
                        mac = item.getHardwareAddress();
                    } catch (SocketException msg) {
                        mac = null;
                    }
                    if (mac != null && mac.length != 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            // %02X gives two uppercase hex digits per byte plus a colon, and the
                            // trailing colon is removed below, e.g. bytes 0x0A and 0xFF become
                            // "0A:FF".
                            buf.append(String.format("%02X:", b));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        defaultMacValue = buf.toString();
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        mac_str = defaultMacValue;

        try {
            if (mac_str == null) {
                // 没有权限时不从WifiManager读取
                if (hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifi.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifi.getConnectionInfo();
                        if (wifiInfo != null) {
                            String macFromWifiManager = wifiInfo.getMacAddress();
                            if (macFromWifiManager != null) {
                                mac_str = macFromWifiManager;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if ( mac_str != null ) {
            mac_str = mac_str.toUpperCase();
            // Rejects the all-zero address, any address starting with 02:00:00:, and anything that
            // doesn't match macPattern, such as a string with a different separator.
            if ( mac_str.equals("00:00:00:00:00:00") || mac_str.startsWith("02:00:00:") ||
                    !macPattern.matcher(mac_str).matches() ) {
                mac_str = null;
            }
        }

        return mac_str;
    }

    /**
     * Checks the grant for this app's package through PackageManager; m_android_package_name must
     * already be set, which pluginInitialize does early.
     */
    boolean hasPermission(String permission) {
        Context context = cordova.getActivity().getApplicationContext();
        int res = context.getPackageManager().checkPermission(
                permission,
                m_android_package_name
        );
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers 1 when args[0] names an installed package and 0 otherwise; a failed lookup is
     * printed, not thrown.
     */
    void isPackageInstalled(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        int result = 0;

        String packageName = args.getString(0);
        try {
            PackageInfo info = cordova.getContext().getPackageManager().getPackageInfo(packageName, 0);
            if ( info != null ) result = 1;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        callbackContext.success(result);
    }

    /**
     * Opens the system uninstall screen for this app's own package; args is not read.
     */
    private void uninstallPackage(final JSONArray args, final CallbackContext callbackContext) {
        String pkgName = cordova.getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkgName));
        cordova.getContext().startActivity(intent);
    }

    /**
     * getInfo and isPackageInstalled are handled before RecordActive, so only the other actions,
     * and unknown ones that return false, count toward the daily Active record.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("getInfo")) {
            getInfo(args, callbackContext);
            return true;
        }

        else if (action.equals("isPackageInstalled")) {
            isPackageInstalled(args, callbackContext);
            return true;
        }

        RecordActive();

        if (action.equals("onSubAppStart")) {
            onSubAppStart(args,callbackContext);
            return true;
        } else if(action.equals("onLogin")){
            onLogin(args,callbackContext);
            return true;
        } else if(action.equals("onPublicEvent")){
            onPublicEvent(args,callbackContext);
            return true;
        } else if(action.equals("uninstall")){
            uninstallPackage(args,callbackContext);
            return true;
        } else if(action.equals("cert")) {
            certParse(args,callbackContext);
            return true;
        } else if ( action.equals("getInfoEx") ) {
            getInfoEx(args,callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Replaces any running timer with a new HandlerThread that ticks every 60 s. On each tick, a
     * pause of 5 minutes or more reports the stored session as background, drops it and stops the
     * timer. Otherwise the end is set to now, a session is started if none exists, and the session
     * is split at a day change or, within 72 hours of first launch, once it has run 30 minutes.
     * The tick reschedules only while this runnable is still the current one.
     */
    private synchronized void startCheckpointTimer(Context context) {
        stopCheckpointTimer();

        HandlerThread thread = new HandlerThread("CheckpointTimer");
        thread.start();
        m_checkpointHandler = new Handler(thread.getLooper());

        m_checkpointRunnable = new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                long currentTime = System.currentTimeMillis();
                long pauseTime = sp.getLong(PAUSE_TIME_PREF_KEY, 0);

                // 暂停超过5分钟，上报会话并结束定时器
                if (pauseTime > 0 && (currentTime - pauseTime) >= OFFLINE_THRESHOLD_MS) {
                    long sessionStart = sp.getLong(SESSION_CACHE_START_PREF_KEY, 0);
                    long sessionEnd = sp.getLong(SESSION_CACHE_END_PREF_KEY, 0);

                    ReportLastSessionIfPresent(context, sessionStart, sessionEnd, "background");

                    sp.edit()
                            .remove(SESSION_CACHE_START_PREF_KEY)
                            .remove(SESSION_CACHE_END_PREF_KEY)
                            .apply();

                    // Only this runnable's own timer is stopped; one started since is left running.
                    synchronized (CordovaAnalytics.this) {
                        if (m_checkpointRunnable == this) stopCheckpointTimer();
                    }
                    return;
                }

                // 正常检查点逻辑：更新结束时间
                sp.edit().putLong(SESSION_CACHE_END_PREF_KEY, currentTime).apply();

                long sessionStart = sp.getLong(SESSION_CACHE_START_PREF_KEY, 0);
                boolean needNewSession = false;
                String sessionType = "";

                // A missing start, e.g. after the background path removed it, begins a new session
                // at this tick.
                if (sessionStart == 0) {
                    sp.edit().putLong(SESSION_CACHE_START_PREF_KEY, currentTime).apply();
                } else if (s_dataStorage != null) {
                    long currentTimeSeconds = currentTime / 1000;
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTimeInMillis(sessionStart);
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.setTimeInMillis(currentTime);

                    // 检查1：是否跨午夜
                    boolean crossedMidnight = (startCal.get(Calendar.DAY_OF_YEAR) != currentCal.get(Calendar.DAY_OF_YEAR)) ||
                            (startCal.get(Calendar.YEAR) != currentCal.get(Calendar.YEAR));
                    
                    // Day-of-year and year are compared in the device's time zone, e.g. a start at
                    // 23:50 and a tick at 00:10 count as a new day.
                    if (crossedMidnight) {
                        needNewSession = true;
                        sessionType = "cross_midnight";
                    } else {
                        // 检查2：首次启动后3天内，会话超过30分钟则切分新会话
                        long firstLaunchTime = sp.getLong(FIRST_LAUNCH_TIME_PREF_KEY, 0);
                        
                        if (firstLaunchTime > 0) {
                            // firstLaunchTime is in seconds and session times are in milliseconds,
                            // so the age is taken in seconds. E.g. a first launch 86400 s ago
                            // (under 259200) and a start 1860000 ms ago (at least 1800000) split
                            // the session as periodic.
                            long timeSinceFirstLaunch = currentTimeSeconds - firstLaunchTime;
                            if (timeSinceFirstLaunch < MIN_FIRST_LAUNCH_AGE_SECONDS) {
                                long sessionDuration = currentTime - sessionStart;
                                if (sessionDuration >= MIN_SESSION_DURATION_MS) {
                                    needNewSession = true;
                                    sessionType = "periodic";
                                }
                            }
                        }
                    }

                    if (needNewSession) {
                        // 上报当前会话，重置会话开始时间
                        ReportLastSessionIfPresent(context, sessionStart, currentTime, sessionType);
                        // After the split is reported up to now, the next session starts at the
                        // same instant with no end yet.
                        sp.edit()
                                .putLong(SESSION_CACHE_END_PREF_KEY, 0)
                                .putLong(SESSION_CACHE_START_PREF_KEY, currentTime)
                                .apply();
                    }
                }
                // stopCheckpointTimer clears the runnable, so a stopped or replaced timer is not
                // rescheduled.
                synchronized (CordovaAnalytics.this) {
                    if (m_checkpointRunnable == this) {
                        m_checkpointHandler.postDelayed(this, CHECKPOINT_INTERVAL_MS);
                    }
                }
            }
        };

        // The first tick runs one interval after start, so the stored end time trails real time by
        // up to a minute.
        m_checkpointHandler.postDelayed(m_checkpointRunnable, CHECKPOINT_INTERVAL_MS);
    }

    /**
     * Does nothing to the handler when none exists. Removing all callbacks and quitting the looper
     * safely ends the timer thread, and clearing m_checkpointRunnable keeps a tick already running
     * from rescheduling itself.
     */
    private synchronized void stopCheckpointTimer() {
        if (m_checkpointHandler != null) {
            m_checkpointHandler.removeCallbacksAndMessages(null);
            m_checkpointHandler.getLooper().quitSafely();
            m_checkpointHandler = null;
        }
        m_checkpointRunnable = null;
    }
}
