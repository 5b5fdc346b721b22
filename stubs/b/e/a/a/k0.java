// Stand-in for the ad SDK's entry point (renamed): started once with an app id, then hands out its manager.
package b.e.a.a;

import android.content.Context;

public class k0 {
    private static volatile h0 manager;

    /** Starts the SDK; an empty app id is refused. */
    public static synchronized void init(Context context, String appId) {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("app id is empty");
        if (manager == null) manager = new h0(context.getApplicationContext(), appId);
    }

    /** The SDK's manager, or null before init. */
    public static h0 d() {
        return manager;
    }
}
