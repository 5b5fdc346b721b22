// Stand-in for the ad SDK's rewarded video ad (renamed): valid for an hour; showing it plays to the end and grants the reward; the user closes it.
package b.e.a.a;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.UUID;

import b.e.a.a.m0.j.d_2;

public class d0 extends BaseAd {
    public interface a {
        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRdVerify(boolean verify, int amount, String name, int code, String msg);

        void onRewardArrived(boolean verify, int type, Bundle extra);
    }

    private static final long VALID_MILLIS = 60 * 60 * 1000;

    private final long expirationTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
    private final d_2 manager = new d_2(false);
    private a listener;
    private p downloadListener;

    d0(l0 slot) {
        super(slot);
    }

    public d_2 getMediationManager() { return manager; }

    public long getExpirationTimestamp() { return expirationTimestamp; }

    public void setRdVrInteractionListener(a listener) { this.listener = listener; }

    public void setDownloadListener(p downloadListener) { this.downloadListener = downloadListener; }

    /**
     * The activity is ignored, and no video plays: show, completion and the reward all fire in one
     * main-thread turn, where the SDK plays the video first.
     */
    public void showRdVideoVr(Activity activity) {
        main.post(() -> {
            if (listener == null) return;
            listener.onShow();
            listener.onVideoComplete();
            listener.onRdVerify(true, 1, "reward", 0, null);
            Bundle extra = new Bundle();
            extra.putBoolean("isGroMoreServerSideVerify", false);
            extra.putString("transId", UUID.randomUUID().toString());
            listener.onRewardArrived(true, 0, extra);
        });
    }
}
