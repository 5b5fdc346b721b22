// Stand-in for the ad SDK's full-screen video ad (renamed): showing it plays the video to its end; the user closes it.
package b.e.a.a;

import android.app.Activity;

public class v extends BaseAd {
    public interface a {
        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private a listener;
    private p downloadListener;

    v(l0 slot) {
        super(slot);
    }

    public void setFullScreenVideoAdInteractionListener(a listener) { this.listener = listener; }

    public void setDownloadListener(p downloadListener) { this.downloadListener = downloadListener; }

    public void showFullVideoVs(Activity activity) {
        main.post(() -> {
            if (listener == null) return;
            listener.onShow();
            listener.onVideoComplete();
        });
    }
}
