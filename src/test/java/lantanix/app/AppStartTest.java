/*
 * Robolectric tests that drive the app's start the way Android runs it. The Application reads its
 * channel and bootstrap name from the manifest and holds back the analytics SDKs until the privacy
 * agreement is accepted. The tests tell whether analytics has started only from what the SDKs log.
 * The agreement screen shows its text with links that open in a pop-up web view. Accepting stores
 * a preference, starts analytics and leads to MainActivity with its Cordova plugins, while
 * declining offers to stay once and then finishes. Robolectric gives each test a fresh
 * application, so preferences and logs never carry over from one test to the next.
 */
package lantanix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evrivio.sdanalytics.ACRAApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lantanix.plugins.useragreement.UserAgreementActivity;

/** The app's start as Android runs it; `mvn test -Dtest=AppStartTest` prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Analytics counts as started only when both SDK tags have logged something during this test,
     * so a log from just one of them gives false.
     */
    private static boolean analyticsStarted() {
        return !ShadowLog.getLogsForTag("TalkingDataSDK").isEmpty()
                && !ShadowLog.getLogsForTag("CrashReporter").isEmpty();
    }

    @Test
    public void applicationReadsManifestAndWaitsForAgreement() throws Exception {
        // Robolectric has already built this application from the manifest and run its onCreate
        // once before the test body starts.
        ACRAApplication app = (ACRAApplication) RuntimeEnvironment.getApplication();
        assertEquals("huawei", ACRAApplication.getChannelName(app));
        assertEquals("lantanix-huawei", ACRAApplication.getBootstrapName());
        // Only the automatic onCreate has run so far, with the manifest as packaged and no stored
        // agreement, so neither SDK may have logged.
        assertFalse("analytics waits for the agreement", analyticsStarted());

        // The wait flag is changed in Robolectric's package record and onCreate is run a second
        // time, so this passes only if the app reads the flag anew on each onCreate.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putBoolean("LANTANIX_WAIT_FOR_PRIVACY_AGREEMENT", false);
        app.onCreate();
        assertTrue(analyticsStarted());
    }

    @Test
    public void agreementShowsTextLinksAndAcceptStartsMainActivity() {
        UserAgreementActivity agreement = AppHarness.launchAgreement();
        TextView text = (TextView) AppHarness.view(agreement, "lantanix_privacy_agreement_text");
        System.out.println("Agreement screen shows:\n" + text.getText());
        assertTrue(text.getText().toString().contains("用户协议"));
        assertEquals(View.VISIBLE, AppHarness.view(agreement, "lantanix_privacy_agreement_container").getVisibility());

        // The links are the ClickableSpans over the whole agreement text, and the test follows the
        // first one.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertTrue(links.length > 0);
        // Clicking a span opens a PopupWindow, which the application shadow records so the test
        // can fetch it.
        links[0].onClick(text);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Ids are looked up by resource name at run time, inside the pop-up's content view rather
        // than the activity.
        WebView web = popup.getContentView().findViewById(agreement.getResources().getIdentifier("webView1", "id", agreement.getPackageName()));
        System.out.println("Link opens in the pop-up: " + shadowOf(web).getLastLoadedUrl());
        assertEquals("https://127.0.0.1/agreement.html", shadowOf(web).getLastLoadedUrl());
        popup.getContentView().findViewById(agreement.getResources().getIdentifier("btnPrivacyPopupWebViewClose", "id", agreement.getPackageName())).performClick();
        assertFalse(popup.isShowing());

        // One click on accept must store the preference, start analytics and show the wait text,
        // and the next three checks cover each of these.
        AppHarness.view(agreement, "lantanix_privacy_agreement_accept").performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(agreement).getBoolean("LANTANIX_PRIVACY_AGREEMENT_AGREED", false));
        assertTrue(analyticsStarted());
        assertEquals(View.VISIBLE, AppHarness.view(agreement, "lantanix_privacy_agreement_wait_text").getVisibility());

        // MainActivity is started from the agreement screen, and its Cordova web view is then
        // checked for the bundled start page.
        MainActivity main = AppHarness.startMainActivity(agreement);
        WebView appWeb = (WebView) AppHarness.webView(main).getView();
        System.out.println("MainActivity loads: " + shadowOf(appWeb).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/index.html", shadowOf(appWeb).getLastLoadedUrl());
        System.out.println("Plugins from config.xml: " + AppHarness.webView(main).getPluginManager().getPluginEntries().size());
        // The plugin is found by the service name it is registered under, so this fails if
        // config.xml no longer lists it.
        assertNotNull(AppHarness.plugin(main, "CordovaAnalytics"));
    }

    @Test
    public void laterLaunchGoesStraightToMainActivity() {
        // commit writes at once, so the agreement activity sees the stored flag when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("LANTANIX_PRIVACY_AGREEMENT_AGREED", true).commit();
        UserAgreementActivity agreement = AppHarness.launchAgreement();
        // With the agreement already stored, the agreement layout is never inflated, so looking up
        // its text view gives null.
        assertNull(AppHarness.view(agreement, "lantanix_privacy_agreement_text"));
        // getNextStartedActivity takes the intent that the agreement activity forwarded to.
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals("lantanix.app.MainActivity", next.getComponent().getClassName());
    }

    @Test
    public void declineOffersToStayOnlyOnce() {
        UserAgreementActivity agreement = AppHarness.launchAgreement();
        View decline = AppHarness.view(agreement, "lantanix_privacy_agreement_decline");
        // The first decline shows a toast and a dialog whose negative button, the offer to stay,
        // is visible.
        decline.performClick();
        assertEquals("需同意才能进入游戏", ShadowToast.getTextOfLatestToast());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, first.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Choosing to stay keeps the agreement screen open.
        assertFalse(agreement.isFinishing());

        // A second decline reuses the same button, but this time the stay option is missing or
        // hidden, so it is offered only once.
        decline.performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        Button stay = second.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(stay == null || stay.getVisibility() != View.VISIBLE);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Queued main-thread tasks run first, so any finish posted by the positive button has
        // taken effect before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(agreement.isFinishing());
    }
}
