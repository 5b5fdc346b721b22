/*
 * Drives the Huawei proxy, banner and interstitial adapters through MediationHost. The host builds
 * each adapter from its class name and records every callback name with its arguments, which tests
 * read as host.calls and host.last. setUp runs one proxy init with personalised ads off and then
 * clears that record. Each test therefore starts from an empty call list, loads on the main
 * looper, acts on the produced view or dialog, and checks the callback sequence and error codes.
 */
package com.renberix.huaweilite;

import static com.renberix.MediationHost.extras;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.ads.HwAds;
import com.renberix.MediationHost;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.TBVivaBidResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

/** The Huawei adapters run as the mediation SDK runs them. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiAdaptersTest {
    private static final String PKG = "com.renberix.huaweilite.";
    private final MediationHost host = new MediationHost();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before initializeADN so the first init applies non-personalised ads, which the proxy
        // test reads as 1 before it switches the flag.
        TBVivaAd.sharedAds().setPersonalizedAdvertisingOn(false);
        TBVivaCustomAdapterProxy proxy = host.create(PKG + "AdapterProxy");
        proxy.initializeADN(activity, extras("appId", "107", "apiKey", "k"));
        // Drops the callbacks fired by this init, so host.calls holds only each test's own calls.
        host.clear();
    }

    @Test
    public void proxyAppliesThePersonalisedAdsChoiceAndReportsVersions() throws Exception {
        assertEquals(Integer.valueOf(1), HwAds.getRequestOptions().getNonPersonalizedAd());
        TBVivaCustomAdapterProxy proxy = host.create(PKG + "AdapterProxy");
        TBVivaAd.sharedAds().setPersonalizedAdvertisingOn(true);
        // A second init with empty extras still reports before and success, and applies the flag
        // now set to true, turning the request option to 0.
        proxy.initializeADN(activity, extras());
        assertEquals(List.of("callInitBefore", "callInitSuccess"), host.calls);
        assertEquals(Integer.valueOf(0), HwAds.getRequestOptions().getNonPersonalizedAd());
        assertEquals(50000, proxy.getAdapterSdkVersion());
        assertEquals("13.4.77.300", proxy.getNetworkSdkVersion());
    }

    @Test
    public void bannerLoadsShowsClicksAndCloses() throws Exception {
        TBVivaCustomBannerAdapter banner = host.create(PKG + "BannerAdAdapter");
        banner.loadAd(activity, extras(), extras("placementId", "testw6vs28auh3", "adSize", "320x50"));
        // The load finishes on the main looper; without idling, getBannerView and the call list
        // would not yet reflect it.
        ShadowLooper.idleMainLooper();
        View view = banner.getBannerView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Attaching the view, clicking it and removing it from the layout give the show, click and
        // close calls in that order.
        content.addView(view);
        view.performClick();
        content.removeView(view);
        assertEquals(List.of("callLoadSuccess", "callBannerAdShow", "callBannerAdClick", "callBannerAdClosed"), host.calls);

        // A placement id containing a space is expected to fail the load with error code 1.
        banner.loadAd(activity, extras(), extras("placementId", "bad id", "adSize", "320x50"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((TBVivaAdapterError) host.last("callLoadFail")[0]).getCode());
    }

    @Test
    public void interstitialBidsShowsAndPassesTheAuctionResult() throws Exception {
        TBVivaCustomInterstitialAdapter interstitial = host.create(PKG + "InterstitialAdAdapter", "biddingType", 1, "bidFloor", 2f);
        // Showing before any load fails at once, so the sequence below begins with
        // callVideoAdPlayError.
        interstitial.showAd(activity, new HashMap<>(), extras());
        assertEquals(600102, ((TBVivaAdapterError) host.last("callVideoAdPlayError")[0]).getCode());

        interstitial.loadAd(activity, extras(), extras("placementId", "testb4znbuh3n2", "autoPlayPolicy", "ALWAYS", "autoPlayMuted", "0"));
        ShadowLooper.idleMainLooper();
        // With bidding type 1 the load reports a price and currency before the plain load success.
        assertEquals("850.0 CNY", host.last("callLoadBiddingSuccess")[0].toString());
        assertTrue(interstitial.isReady());

        interstitial.showAd(activity, new HashMap<>(), extras());
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("callVideoAdPlayError", "callLoadBiddingSuccess", "callLoadSuccess", "callVideoAdShow",
                "callVideoAdClick", "callVideoAdClosed"), host.calls);

        TBVivaBidResult result = new TBVivaBidResult();
        result.isWin = true;
        result.winEcpm = "900";
        result.lossEcpm = "850";
        interstitial.notifyBiddingResult(result);
        // The latest HwAds log entry is expected to show the loss ecpm string 850 as 8.5, one
        // hundredth of it.
        assertEquals("testb4znbuh3n2 win 8.5", ShadowLog.getLogsForTag("HwAds").get(ShadowLog.getLogsForTag("HwAds").size() - 1).msg);
        interstitial.destroyAd();
        // A notify after destroyAd must not throw, and the destroyed adapter reports not ready.
        interstitial.notifyBiddingResult(result);
        assertFalse(interstitial.isReady());
    }
}
