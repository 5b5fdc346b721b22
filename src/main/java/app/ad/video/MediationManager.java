/*
 * Process-wide singleton that fetches an extra object from k0.d() and exposes it as a
 * LegacyCallback through one reused SdkCallbackBridge. The bridge is created on first success, and
 * its handler is replaced whenever a later fetch returns a different object.
 */
package app.ad.video;

import android.os.Bundle;

import b.e.a.a.h0;
import b.e.a.a.k0;

import ads.bridge.callback.SdkCallbackBridge;
import app.ad.video.params.BridgeParamFunction;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 129})
public class MediationManager {

    private static volatile MediationManager instance;

    // Double-checked locking: the volatile field lets calls after creation skip the lock.
    public static MediationManager getInstance() {
        if (instance != null) return instance;

        synchronized (MediationManager.class) {
            if (instance == null) {
                instance = new MediationManager();
            }
        }
        return instance;
    }

    private SdkCallbackBridge bridge;

    private MediationManager() {
    }

    private static volatile Object cachedExtra;

    // Synchronized so the read, compare and update of cachedExtra and bridge do not interleave
    // between threads on this instance.
    public synchronized LegacyCallback getMediationManager() {
        final Bundle bundle = new Bundle();
        bundle.putString("mediation_manager", "mediation_manager");

        final h0 gm = k0.d();

        // Saved to detect whether this fetch replaced the cached object.
        final Object old = cachedExtra;

        if (gm != null) {
            // When gm is null the earlier cached value is kept, so a missing source does not clear
            // a previous result.
            cachedExtra = gm.getExtra(null, bundle);
        }

        // Null only when no fetch has ever produced a value.
        if (cachedExtra == null)
            return null;

        if (bridge == null) {
            bridge = new SdkCallbackBridge(BridgeParamFunction.wrap(cachedExtra));
        } else if (old != cachedExtra) {
            bridge.setHandler(BridgeParamFunction.wrap(cachedExtra));
        }

        return bridge;
    }
}
