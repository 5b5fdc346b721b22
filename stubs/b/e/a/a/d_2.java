// Stand-in for the ad SDK's splash ad (renamed): shown in a container, closed after its five-second countdown.
package b.e.a.a;

import android.view.ViewGroup;
import android.widget.TextView;

public class d_2 extends BaseAd {
    public interface a {
        void onSplashAdShow(d_2 ad);

        void onSplashAdClick(d_2 ad);

        void onSplashAdClose(d_2 ad, int closeType);
    }

    private static final long COUNTDOWN_MILLIS = 5000;

    private final b.e.a.a.m0.j.d_2 manager = new b.e.a.a.m0.j.d_2(true);
    private a listener;
    private p downloadListener;

    d_2(l0 slot) {
        super(slot);
    }

    public b.e.a.a.m0.j.d_2 getMediationManager() { return manager; }

    public void setSplashAdListener(a listener) { this.listener = listener; }

    public void setDownloadListener(p downloadListener) { this.downloadListener = downloadListener; }

    /**
     * A plain "AD" text view stands in for the creative, and it always closes after a fixed five
     * seconds with close type 1.
     */
    public void showSplashView(ViewGroup container) {
        TextView view = new TextView(container.getContext());
        view.setText("AD");
        view.setOnClickListener(clicked -> { if (listener != null) listener.onSplashAdClick(this); });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> { if (listener != null) listener.onSplashAdShow(this); });
        main.postDelayed(() -> {
            container.removeView(view);
            if (listener != null) listener.onSplashAdClose(this, 1);
        }, COUNTDOWN_MILLIS);
    }
}
