// Stand-in for the ad SDK's manager (renamed): version, ad loaders and the mediation-manager extra.
package b.e.a.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.function.Function;

public class h0 {
    private final Context context;
    private final String appId;
    /** Receives the frames the app's LegacyCallback sends (code under -99999987, payload under 0). */
    private final Function<SparseArray<Object>, Object> mediationManager = frame -> {
        Log.i("MediationManager", "frame " + frame.get(-99999987) + " payload " + frame.get(0));
        return null;
    };

    h0(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public String getSDKVersion() {
        return "6.1.0.0";
    }

    public i0 createVfNative(Context context) {
        return new i0(context);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(Class<T> type, Bundle bundle) {
        if (bundle != null && "mediation_manager".equals(bundle.getString("mediation_manager"))) {
            return (T) mediationManager;
        }
        return null;
    }
}
