/*
 * Robolectric tests of the HMSCordova Cordova plugin, sending its actions through AppHarness and
 * reading the PluginResults it sends back. The SDK state lives in static fields, so setUp clears
 * them by reflection and restarts the app before each test. It also keeps the billing client that
 * PaidIap reports as current, and tearDown hands that back. Plugin events arrive on the
 * setEventListener callback as two-part messages, an event name and JSON data. Failures come as an
 * ERROR result holding a code and a message. Activity results and queued work only take effect
 * once the test runs the main looper.
 */
package lantanix.plugins.huawei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.PaidIap;
import com.huawei.hms.jos.AppParams;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lantanix.app.AppHarness;
import lantanix.plugins.ChannelSDKBase;

@RunWith(RobolectricTestRunner.class)
public class HMSCordovaTest {
    /**
     * Holds the billing client that was current before the test, so tearDown can restore it even
     * after a test installs its own.
     */
    private IapClient billing;
    private Activity main;

    /**
     * getDeclaredField finds only fields declared by that exact class, not inherited ones, and the
     * null receiver works only for static fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Before
    public void setUp() throws Exception {
        // The SDK state is static, as in one app process; each test starts a fresh process.
        setStatic(ChannelSDKBase.class, "s_SDKInitialized", false);
        setStatic(HMSCordova.class, "m_sdkInitalized", false);
        // Clearing the clients makes the next init build them again instead of reusing ones left
        // from an earlier test.
        for (String name : new String[]{"s_appId", "s_appsClient", "s_playerClient", "s_buoyClient"}) setStatic(HMSCordova.class, name, null);
        // The current billing client is saved before the app starts, so it is the one in place
        // before any test changes it.
        billing = PaidIap.current();
        main = AppHarness.startApp();
    }

    @After
    public void tearDown() {
        PaidIap.uninstall(billing);
    }

    /**
     * Parses the argument text as a JSON array and returns the callback that collects every result
     * the action sends.
     */
    private AppHarness.Callback call(String action, String args) throws Exception {
        return AppHarness.exec(main, "HMSCordova", action, new JSONArray(args));
    }

    /**
     * Part 0 of an event is its name as a string, and part 1 is its data as JSON text.
     */
    private static String eventName(PluginResult event) {
        return event.getMultipartMessage(0).getStrMessage();
    }

    private static JSONObject eventData(PluginResult event) throws Exception {
        return new JSONObject(event.getMultipartMessage(1).getMessage());
    }

    /**
     * getStatus returns an int, so it is compared with the enum's ordinal; the code arrives as
     * text in part 0, for example "-220", and the message in part 1.
     */
    private static void assertFailure(PluginResult result, int code, String message) {
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(String.valueOf(code), result.getMultipartMessage(0).getMessage());
        assertEquals(message, result.getMultipartMessage(1).getStrMessage());
    }

    @Test
    public void actionsBeforeInitAreQueuedAndReplayedInOrder() throws Exception {
        CordovaPlugin plugin = AppHarness.plugin(main, "HMSCordova");
        List<String> order = new ArrayList<>();
        AppHarness.Callback events = new AppHarness.Callback(AppHarness.webView(main));
        // These two subclasses record the order in which their callbacks receive results, which
        // proves that the queued actions are replayed in order.
        AppHarness.Callback init = new AppHarness.Callback(AppHarness.webView(main)) {
            @Override public void sendPluginResult(PluginResult r) { order.add("init"); super.sendPluginResult(r); }
        };
        AppHarness.Callback unknown = new AppHarness.Callback(AppHarness.webView(main)) {
            @Override public void sendPluginResult(PluginResult r) { order.add("unknown"); super.sendPluginResult(r); }
        };
        // plugin.execute is called directly here, instead of through call, so that the recording
        // callbacks are used.
        plugin.execute("setEventListener", new JSONArray(), events);
        plugin.execute("init", new JSONArray(), init);
        plugin.execute("fly", new JSONArray(), unknown);
        // Both init and the unknown action are held back, so nothing has answered before the main
        // looper runs.
        assertTrue(order.isEmpty());

        // Running the main looper lets init finish first, and the queued unknown action is then
        // replayed after it.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("init", "unknown"), order);
        PluginResult ready = init.last();
        assertEquals(PluginResult.Status.OK.ordinal(), ready.getStatus());
        // Init keeps its callback open, and with no owned purchases it has sent exactly one
        // result.
        assertTrue(ready.getKeepCallback());
        assertEquals(1, init.results.size());
        assertEquals("action [fly] not supported", unknown.last().getStrMessage());
        // Reads the params field of the stored apps client to check that the plugin registered
        // itself as the anti-addiction callback.
        assertSame(plugin, ((AppParams) getField(getStatic(HMSCordova.class, "s_appsClient"), "params")).getAntiAddictionCallback());
    }

    /**
     * Searches the object's runtime class only, so the field must be declared on that concrete
     * class.
     */
    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void loginFallsBackToSignInScreenThenSignsInSilently() throws Exception {
        AppHarness.Callback events = call("setEventListener", "[]");
        // With no signed-in account, login starts the sign-in screen for a result and sends no
        // event yet.
        call("login", "[{}]");
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        assertEquals("com.huawei.hms.account.signIn", screen.intent.getAction());
        // The fake sign-in result carries uid "u1" and display name "Ann", and idling the main
        // looper delivers it to the plugin.
        shadow.receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("uid", "u1").putExtra("displayName", "Ann"));
        ShadowLooper.idleMainLooper();

        PluginResult login = events.last();
        assertEquals("onLogin", eventName(login));
        JSONObject user = eventData(login);
        // The user id is the uid "u1" with the "union-" prefix added.
        assertEquals("union-u1", user.getString("LANTANIX_USER_ID"));
        assertEquals("Ann", user.getString("LANTANIX_USER_NAME"));
        assertEquals("lantanix.app", user.getString("appid"));

        // The list is cleared so that last() gives the event from the second login only.
        events.results.clear();
        call("login", "[]");
        // The second login is answered without running the looper or any activity result, which
        // shows that the earlier sign-in is reused silently.
        assertEquals("u1", eventData(events.last()).getString("playerId"));
    }

    @Test
    public void canceledSignInRaisesLoginError() throws Exception {
        AppHarness.Callback events = call("setEventListener", "[]");
        call("login", "[]");
        ShadowActivity shadow = shadowOf(main);
        // A canceled sign-in comes back with no data intent at all.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("onError", eventName(events.last()));
        assertEquals("-401", eventData(events.last()).getString("errCode"));
    }

    @Test
    public void unpaidPurchaseFailsWithItsCodeAndMessage() throws Exception {
        // No paid billing client is installed, so a purchase with an ID fails with -220, one
        // without an ID fails with -404, and exit still succeeds afterwards.
        assertFailure(call("purchase", "[{\"ID\":\"gem100\"}]").last(), -220, "failed to start pay activity");
        assertFailure(call("purchase", "[{\"transparentData\":\"x\"}]").last(), -404, "arguments error");
        assertEquals(PluginResult.Status.OK.ordinal(), call("exit", "[]").last().getStatus());
    }

    @Test
    public void paidPurchasesAreReportedAtInitAndConsumed() throws Exception {
        // The installed client reports one owned purchase, which the plugin is expected to pass on
        // during init.
        PaidIap paid = PaidIap.install();
        paid.owned.add("{\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}");
        AppHarness.Callback init = call("init", "[]");
        // Init sends two results: the ready result and then the pending purchase.
        assertEquals(2, init.results.size());
        JSONObject pending = new JSONObject(init.last().getMessage());
        assertEquals("o1", pending.getString("transactionIdentifier"));
        // Only the end of the receipt is checked, which is the signature type followed by the raw
        // purchase JSON.
        assertTrue(pending.getString("transactionReceipt").endsWith("|SHA256WithRSA|{\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}"));

        // Completing order "o1" must consume its purchase token "t1".
        call("completeTransaction", "[\"o1\"]");
        assertEquals(List.of("t1"), paid.consumedTokens);

        AppHarness.Callback purchase = call("purchase", "[{\"ID\":\"gem5\"}]");
        ShadowActivity shadow = shadowOf(main);
        // An empty RESULT_OK intent is enough, and the order id the test expects is built from the
        // product id, here "order-gem5".
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals("order-gem5", new JSONObject(purchase.last().getMessage()).getString("transactionIdentifier"));
    }
}
