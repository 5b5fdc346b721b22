package lantanix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import lantanix.plugins.useragreement.UserAgreementActivity;

/** Starts the app as Android does: the agreement screen, Accept, then MainActivity with its plugins. */
public final class AppHarness {
    private AppHarness() {}

    public static UserAgreementActivity launchAgreement() {
        return Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static MainActivity startMainActivity(Activity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Accepts the agreement on a fresh launch and returns the MainActivity that follows. */
    public static MainActivity startApp() {
        UserAgreementActivity agreement = launchAgreement();
        View accept = view(agreement, "lantanix_privacy_agreement_accept");
        if (accept != null) accept.performClick();
        return startMainActivity(agreement);
    }

    public static CordovaWebView webView(Activity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        return ((org.apache.cordova.CordovaWebViewEngine.EngineView) content.getChildAt(0)).getCordovaWebView();
    }

    public static CordovaPlugin plugin(Activity main, String service) {
        return webView(main).getPluginManager().getPlugin(service);
    }

    /** Calls an action as the JS bridge does and keeps every result sent back. */
    public static Callback exec(Activity main, String service, String action, JSONArray args) throws Exception {
        CordovaWebView webView = webView(main);
        Callback callback = new Callback(webView);
        webView.getPluginManager().getPlugin(service).execute(action, args, callback);
        ShadowLooper.idleMainLooper();
        return callback;
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds or the time is up. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return condition.getAsBoolean();
    }

    public static class Callback extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Callback(CordovaWebView webView) {
            super("test" + System.nanoTime(), webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            synchronized (results) {
                results.add(result);
                results.notifyAll();
            }
        }

        public PluginResult last() {
            synchronized (results) {
                return results.isEmpty() ? null : results.get(results.size() - 1);
            }
        }

        /** Waits up to the given time for a result, running the main looper meanwhile. */
        public PluginResult await(long millis) {
            idleUntil(() -> last() != null, millis);
            return last();
        }
    }
}
