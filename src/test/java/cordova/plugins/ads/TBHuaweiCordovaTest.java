/*
 * Runs the ad plugin and MultiPluginCoordinator inside a full app started by AppHarness, calling
 * actions with JSON arguments as the JS bridge does and reading the answers the harness callbacks
 * keep. setUp resets process-wide statics by reflection before each launch, since they would
 * otherwise carry slot ownership, init and playback state from one test into the next. Most tests
 * call init first, then advance the main looper in virtual or real time and check answers, emitted
 * events, views in the window, shared preferences and analytics database rows.
 */
package cordova.plugins.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrivio.sdanalytics.SQLAnalyticsDataStorage;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lantanix.app.AppHarness;
import lantanix.app.LocalServer;

/** The ad plugin and the multi-plugin coordinator, called as the JS bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class TBHuaweiCordovaTest {
    private static final String PLUGIN = "TBHuaweiCordova";
    private Activity main;
    private AppHarness.Callback events;

    /**
     * Writes a private static field; the null target works only because the field is static, and
     * an unknown name throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Process-wide state, as in one app run; each test is a fresh run.
        setStatic(MultiPluginCoordinator.class, "sCurrentStartedPluginName", null);
        setStatic(ADPluginBase.class, "bStartInit", false);
        setStatic(ADPluginBase.class, "mRestarted", false);
        setStatic(ADPluginBase.class, "playingVideo", null);
        // Reset because it is static and the chapter test changes it.
        ADPluginBase.chapter = 0;
        main = AppHarness.startApp();
    }

    private AppHarness.Callback call(String action, String args) throws Exception {
        return AppHarness.exec(main, PLUGIN, action, new JSONArray(args));
    }

    /**
     * The listener is registered before init so events raised during init, such as
     * readystatechange, reach the events callback; the 100 ms idle lets queued loads finish.
     */
    private void init(String units) throws Exception {
        events = call("setADEventsListener", "[]");
        assertTrue(isOk(call("adsPluginInit", "[{\"Init\":{\"tobid_app_id\":\"9100\"},\"Units\":" + units + "}]").last()));
        idle(100);
    }

    /**
     * Moves the looper clock forward by the given time and runs every task due in it, with no real
     * waiting.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static boolean isError(PluginResult result, int code) {
        // Error answers carry the numeric code as their message, so it is compared as a string:
        // code -3 matches "-3".
        return result != null && result.getStatus() == PluginResult.Status.ERROR.ordinal() && String.valueOf(code).equals(result.getMessage());
    }

    private static boolean isOk(PluginResult result) {
        return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
    }

    /** Each event as "name payload". */
    private List<String> events() {
        List<String> list = new ArrayList<>();
        for (PluginResult r : events.results) {
            // The first multipart entry is the event name and a second one, when present, its JSON
            // payload, giving entries such as "uiclick 7".
            String name = r.getMultipartMessage(0).getStrMessage();
            list.add(r.getMultipartMessagesSize() > 1 ? name + " " + r.getMultipartMessage(1).getMessage() : name);
        }
        return list;
    }

    private List<String> analyticsEvents() {
        List<String> rows = new ArrayList<>();
        SQLAnalyticsDataStorage helper = new SQLAnalyticsDataStorage(main);
        // Collects each row's eventID through a fresh helper on the app's analytics database; the
        // helper is closed after the cursor.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT eventID FROM events", null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        helper.close();
        return rows;
    }

    @Test
    public void initClaimsTheSlotStartsTheSdkAndReplaysQueuedActions() throws Exception {
        AppHarness.Callback preload = call("preloadVideo", "[\"1001\"]");
        AppHarness.Callback noArgs = call("interstitialAd", "[]");
        // Before init, calls are queued and stay unanswered.
        assertNull("queued until init", preload.last());
        init("{\"RewardedVideo\":\"1001\",\"Interstitial\":false}");
        // When init replays the queue, the argumentless interstitialAd throws and is answered with
        // an error instead of being left pending.
        assertEquals("a queued call that throws is answered", PluginResult.Status.ERROR.ordinal(), noArgs.last().getStatus());
        assertTrue(ShadowLog.getLogsForTag("TBVivaAd").get(0).msg.startsWith("start 9100"));
        assertTrue(isOk(preload.last()));
        assertTrue(events().contains("readystatechange {\"adUnitType\":\"RewardedVideo\",\"adUnitId\":\"1001\",\"isReady\":true}"));
        // Once the slot is held, a repeated init with an empty object is accepted.
        assertTrue(isOk(call("adsPluginInit", "[{}]").last()));

        // Changing the rewarded unit loads 1007, reported by a new readystatechange after idling.
        assertTrue(isOk(call("adsSetUnitIDs", "[{\"RewardedVideo\":\"1007\"}]").last()));
        idle(100);
        assertTrue(events().contains("readystatechange {\"adUnitType\":\"RewardedVideo\",\"adUnitId\":\"1007\",\"isReady\":true}"));
        assertEquals("action [fly] not supported", call("fly", "[]").last().getStrMessage());

        // With another plugin named as owner of the coordinator slot, a second tobid plugin
        // instance on the same Cordova and webView must refuse init with -1.
        setStatic(MultiPluginCoordinator.class, "sCurrentStartedPluginName", "other");
        CordovaPlugin second = (CordovaPlugin) Class.forName("cordova.plugins.ads.tobid.TBHuaweiCordova").getDeclaredConstructor().newInstance();
        second.privateInitialize(PLUGIN, AppHarness.plugin(main, PLUGIN).cordova, AppHarness.webView(main), AppHarness.webView(main).getPreferences());
        AppHarness.Callback refused = new AppHarness.Callback(AppHarness.webView(main));
        second.execute("adsPluginInit", new JSONArray("[{}]"), refused);
        assertTrue(isError(refused.last(), -1));
    }

    @Test
    public void delayedInitStartsWithTheFirstPlayRequest() throws Exception {
        // With DelayInit the init stays unanswered until a play request comes; preloadVideo
        // without an id uses the default RewardedVideo unit 1001.
        AppHarness.Callback init = call("adsPluginInit", "[{\"DelayInit\":true,\"Init\":{\"tobid_app_id\":\"9100\"},\"Units\":{\"RewardedVideo\":\"1001\"}}]");
        AppHarness.Callback preload = call("preloadVideo", "[]");
        idle(100);
        assertTrue("the delayed init is answered", isOk(init.last()));
        assertTrue("the default unit is preloaded after the delayed init", isOk(preload.last()));
    }

    @Test
    public void rewardedVideoAnswersByHowItClosed() throws Exception {
        init("{\"RewardedVideo\":\"1001\"}");
        AppHarness.Callback play = call("playAD", "[\"1001\"]");
        Dialog ad = ShadowDialog.getLatestDialog();
        // Sixteen seconds of looper time before dismissing make the close rewarded and answered
        // OK; the next play closes after one second and gets -4.
        idle(16000);
        ad.dismiss();
        idle(100);
        assertTrue("rewarded close", isOk(play.last()));

        // The used adapter is reloaded a second after the close.
        AppHarness.idleUntil(() -> false, 1500);
        // The wait above covers the reload scheduled one second after the close, so this play
        // shows a new dialog.
        play = call("playAD", "[\"1001\"]");
        assertTrue("the next video is shown", AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != ad, 3000));
        idle(1000);
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        assertTrue("closed before the reward", isError(play.last(), -4));

        // An unknown unit with a 1 s timeout is answered -1; await runs the looper in real time
        // for up to 3 s.
        assertTrue("no ad within the timeout", isError(call("playAD", "[\"bad\", {\"timeout\":1}]").await(3000), -1));
        AppHarness.idleUntil(() -> false, 1500);
        Dialog before = ShadowDialog.getLatestDialog();
        call("playAD", "[]");
        assertNotSame("the default unit plays", before, ShadowDialog.getLatestDialog());
        // While the default unit's ad is on screen, another play is refused at once with -3.
        assertTrue("a second play while one is on screen", isError(call("playAD", "[\"1001\"]").last(), -3));
        List<String> reports = analyticsEvents();
        assertTrue(reports.contains("ADCacheEfficiency"));
        assertTrue(reports.contains("ADPlayResult"));
        assertTrue(reports.contains("ADImpression"));
    }

    @Test
    public void interstitialPreloadsShowsAndAnswersOnClose() throws Exception {
        init("{}");
        // With no RewardedVideo unit configured, playAD with a null id fails with -3.
        assertTrue("no rewarded unit", isError(call("playAD", "[null]").last(), -3));
        assertTrue(isOk(call("preloadInterstitialAd", "[{\"adUnitId\":\"1002\"}]").await(2000)));
        // A unit already loaded answers its preload synchronously, so last() suffices without
        // await.
        assertTrue("already loaded", isOk(call("preloadInterstitialAd", "[{\"adUnitId\":\"1002\"}]").last()));
        AppHarness.Callback show = call("interstitialAd", "[{\"adUnitId\":\"1002\"}]");
        idle(100);
        // The show stays pending while the interstitial is open and is answered OK only after the
        // dialog is dismissed.
        assertNull(show.last());
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        assertTrue(isOk(show.last()));
    }

    @Test
    public void nativeInterstitialFillsTheLayoutAndItsButtonsWork() throws Exception {
        init("{}");
        AppHarness.Callback show = call("interstitialAd",
                "[{\"nativeAdUnitId\":\"1004\",\"buttons\":[{\"text\":\"领取\",\"data\":\"gift\",\"close\":true},{\"text\":\"更多\",\"data\":7}]}]");
        idle(100);
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        assertEquals("Stand-in ad 1004", Util.getTextViewByTag(root, "txtTitle").getText().toString());
        assertEquals("An ad from the stand-in ad service", Util.getTextViewByTag(root, "txtDesc").getText().toString());
        assertEquals("立即下载", Util.getButtonByTag(root, "CTAButton").getText().toString());
        assertEquals("更多", Util.getTextViewByTag(root, "btnLinkText").getText().toString());
        ImageView image = Util.getImageViewByTag(root, "appImage");
        // The image loads asynchronously, so the looper runs in real time until a drawable is set.
        assertTrue(AppHarness.idleUntil(() -> image.getDrawable() != null, 3000));

        TextView support = Util.getTextViewByTag(root, "txtContactSupport");
        for (int i = 0; i < 10; i++) support.performClick();
        // Ten taps on the support text make the debug info visible.
        assertEquals(View.VISIBLE, Util.getViewByTag(root, "txtDebugInfo").getVisibility());

        Util.getTextViewByTag(root, "btnLinkText").performClick();
        Util.getTextViewByTag(root, "btnPromotionText").performClick();
        idle(100);
        // Each button click sends a uiclick event carrying its data as JSON; the button flagged
        // close also ends the ad, answering show OK and emptying the native container.
        assertTrue(events().contains("uiclick 7"));
        assertTrue(events().contains("uiclick \"gift\""));
        assertTrue(isOk(show.last()));
        assertEquals(0, Util.getViewGroupByTag(root, "NativeADContentContainer").getChildCount());
        assertTrue("an invalid unit fails with -3", isError(call("preloadInterstitialAd", "[{\"nativeAdUnitId\":\"x\"}]").await(2000), -3));
        // The failed entry is read from the private interstitial cache, keyed by unit id, to
        // inspect its loading flag.
        Field cache = ADPluginBase.class.getDeclaredField("mInterstitialCache");
        cache.setAccessible(true);
        Object failed = ((java.util.Map<?, ?>) cache.get(AppHarness.plugin(main, PLUGIN))).get("x");
        Field loading = failed.getClass().getDeclaredField("loadingInProgress");
        loading.setAccessible(true);
        // A real 3.5 s sleep with the looper not run: a retry posted to the main thread cannot
        // start, so the flag must stay false.
        Thread.sleep(3500);
        assertFalse("the retry waits for the UI thread", loading.getBoolean(failed));
        PluginResult plainNative = call("loadNativeAD", "[\"1009\"]").await(2000);
        assertEquals(PluginResult.Status.ERROR.ordinal(), plainNative.getStatus());
        assertEquals("native ad not supported", plainNative.getStrMessage());
    }

    @Test
    public void bannerShowsInTheAdContainerAndHides() throws Exception {
        init("{}");
        call("showBanner", "[{\"adUnitId\":\"1005\"}]");
        idle(100);
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        List<View> banners = new ArrayList<>();
        // The whole decor tree is searched, so exactly one TBVivaBannerView must exist after
        // showBanner.
        findBanners(root, banners);
        assertEquals(1, banners.size());
        assertTrue(banners.get(0).isShown());
        assertTrue(analyticsEvents().contains("ADImpression"));
        call("hideBanner", "[]");
        idle(100);
        // hideBanner leaves the banner in the tree but not shown.
        assertFalse(banners.get(0).isShown());
    }

    private static void findBanners(View view, List<View> found) {
        if (view instanceof com.renberix.sdk.banner.TBVivaBannerView) found.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findBanners(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void splashShowsAtInitAndAgainAfterTheBackgroundInterval() throws Exception {
        init("{}");
        // Saves unit 1006 and interval 60 in default shared preferences under the keys checked
        // below.
        call("updateSplashUnitID", "[\"1006\", 60]");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("1006", prefs.getString("ads_splash_unit_id_tobid", null));
        assertEquals(60, prefs.getInt("ads_splash_bg_interval_tobid", 0));

        // The next launch shows the saved splash at init, until its countdown ends.
        setUp();
        // Calling setUp again resets the statics and launches a new app while preferences survive,
        // so this init shows the saved splash; 6 s of looper time ends its countdown.
        init("{}");
        assertTrue(splashShown());
        idle(6000);
        assertFalse(splashShown());

        CordovaPlugin plugin = AppHarness.plugin(main, PLUGIN);
        plugin.onPause(false);
        plugin.onResume(false);
        idle(100);
        // A pause followed at once by a resume is within the interval, so no splash appears.
        assertFalse("not again within the interval", splashShown());
        // Backdating the pause by 61000 ms puts it past the 60 s interval; with mPopADCloseTime
        // also zeroed, the next resume shows the splash.
        setField(plugin, "mPauseTime", new java.util.Date(System.currentTimeMillis() - 61000));
        setField(plugin, "mPopADCloseTime", 0L);
        plugin.onResume(false);
        idle(100);
        assertTrue(splashShown());
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks only on ADPluginBase, so the field must be declared there, not in the plugin
        // subclass.
        Field field = ADPluginBase.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private boolean splashShown() {
        return findText((ViewGroup) main.getWindow().getDecorView(), "AD");
    }

    /**
     * Depth-first search for a shown TextView with exactly this text; TBVivaBannerView is excluded
     * so banner text never counts as the splash label.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && !(view instanceof com.renberix.sdk.banner.TBVivaBannerView)
                && text.contentEquals(((TextView) view).getText()) && view.isShown()) return true;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void chapterIsKeptAndSaved() throws Exception {
        call("setChapter", "[3, \"book1\"]");
        assertEquals(3, ADPluginBase.chapter);
        // The chapter is also saved as JSON under the book key in the ads_conditional_data
        // preferences.
        assertEquals(3, new JSONObject(main.getSharedPreferences("ads_conditional_data", Context.MODE_PRIVATE).getString("book1", "{}")).getInt("chapter"));
        ADPluginBase.chapter = 0;
        // Passing 0 restores that book's saved chapter instead of storing 0.
        call("setChapter", "[0, \"book1\"]");
        assertEquals("0 means the saved chapter", 3, ADPluginBase.chapter);
    }

    @Test
    public void coordinatorKeepsStateAndFetchesOverHttp() throws Exception {
        assertTrue(isOk(AppHarness.exec(main, "MultiPluginCoordinator", "setCurrentMultiPluginStorage",
                new JSONArray("[{\"sessionStorage\":{\"a\":\"1\",\"b\":\"2\"},\"localStorage\":{\"c\":\"3\"}}]")).last()));
        // Updates merge: setting b to null removes it from sessionStorage, while a and
        // localStorage.c remain.
        AppHarness.exec(main, "MultiPluginCoordinator", "setCurrentMultiPluginStorage", new JSONArray("[{\"sessionStorage\":{\"b\":null}}]"));
        JSONObject state = new JSONObject(AppHarness.exec(main, "MultiPluginCoordinator", "getCurrentMultiPluginState", new JSONArray()).last().getMessage());
        assertEquals("{\"a\":\"1\"}", state.getJSONObject("sessionStorage").toString());
        assertEquals("3", state.getJSONObject("localStorage").getString("c"));

        try (LocalServer server = LocalServer.http()) {
            server.body = "hello";
            PluginResult got = AppHarness.exec(main, "MultiPluginCoordinator", "httpFetch",
                    new JSONArray().put(server.url("/a")).put(new JSONObject("{\"method\":\"POST\",\"headers\":{\"X-Key\":\"k1\"}}"))).await(5000);
            assertEquals("hello", got.getStrMessage());
            assertEquals("POST", server.requests.get(0).method);
            // The server's recorded header map is read with the lower-case name.
            assertEquals("k1", server.requests.get(0).headers.get("x-key"));

            server.status = 404;
            // The 404 answer is an error whose message is the status code; with no options the
            // request is sent as GET.
            PluginResult missing = AppHarness.exec(main, "MultiPluginCoordinator", "httpFetch", new JSONArray().put(server.url("/b"))).await(5000);
            assertTrue(isError(missing, 404));
            assertEquals("GET", server.requests.get(1).method);
        }
    }
}
