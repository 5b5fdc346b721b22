// Stand-in for the ad SDK's ad loader (renamed): each load answers on the main thread with ad objects, or with
// error 40006 when the code id is not a number, as the SDK's code ids are.
package b.e.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class i0 {
    public static final int ERROR_CODE_ID = 40006;

    public interface g {
        void onError(int code, String message);

        void onVfListLoad(List<j0> ads);
    }

    public interface d_2 {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<a0> ads);
    }

    public interface a {
        void onSplashLoadSuccess(b.e.a.a.d_2 ad);

        void onSplashLoadFail(b_2 error);

        void onSplashRenderSuccess(b.e.a.a.d_2 ad);

        void onSplashRenderFail(b.e.a.a.d_2 ad, b_2 error);
    }

    public interface c_2 {
        void onError(int code, String message);

        void onFullVideoVsLoad(v ad);

        void onFullVideoCached();

        void onFullVideoCached(v ad);
    }

    public interface f {
        void onError(int code, String message);

        void onRdVideoVrLoad(d0 ad);

        void onRdVideoCached();

        void onRdVideoCached(d0 ad);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    i0(Context context) {
        this.context = context;
    }

    /** Logs the request and its mediation extras; answers the error message, or null when the slot is valid. */
    private static String invalid(l0 slot) {
        Log.i("AdSDK", "load " + slot.codeId + " extras " + (slot.mediationSlot == null ? "{}" : slot.mediationSlot.getExtras()));
        return slot.codeId != null && slot.codeId.matches("\\d+") ? null : "invalid code id: " + slot.codeId;
    }

    public void loadVfList(l0 slot, g listener) {
        String error = invalid(slot);
        main.post(() -> {
            if (error != null) { listener.onError(ERROR_CODE_ID, error); return; }
            List<j0> ads = new ArrayList<>();
            for (int n = 0; n < Math.max(1, slot.count); n++) ads.add(new j0(slot));
            listener.onVfListLoad(ads);
        });
    }

    public void loadBnExpressVb(l0 slot, d_2 listener) {
        loadExpress(slot, listener);
    }

    /** Draw (full-screen feed) express ads. */
    public void loadExpressDrawVfList(l0 slot, d_2 listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(l0 slot, d_2 listener) {
        String error = invalid(slot);
        main.post(() -> {
            if (error != null) { listener.onError(ERROR_CODE_ID, error); return; }
            List<a0> ads = new ArrayList<>();
            for (int n = 0; n < Math.max(1, slot.count); n++) ads.add(new a0(context, slot));
            listener.onNtExpressVnLoad(ads);
        });
    }

    /**
     * The timeout is only logged, never enforced, because the answer is always posted at once.
     */
    public void loadSphVs(l0 slot, a listener, int timeoutMillis) {
        String error = invalid(slot);
        Log.i("AdSDK", "splash load, timeout " + timeoutMillis + " ms");
        main.post(() -> {
            if (error != null) { listener.onSplashLoadFail(new b_2(ERROR_CODE_ID, error)); return; }
            b.e.a.a.d_2 ad = new b.e.a.a.d_2(slot);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadFullVideoVs(l0 slot, c_2 listener) {
        String error = invalid(slot);
        main.post(() -> {
            if (error != null) { listener.onError(ERROR_CODE_ID, error); return; }
            v ad = new v(slot);
            listener.onFullVideoVsLoad(ad);
            listener.onFullVideoCached();
            listener.onFullVideoCached(ad);
        });
    }

    public void loadRdVideoVr(l0 slot, f listener) {
        String error = invalid(slot);
        main.post(() -> {
            if (error != null) { listener.onError(ERROR_CODE_ID, error); return; }
            d0 ad = new d0(slot);
            listener.onRdVideoVrLoad(ad);
            listener.onRdVideoCached();
            listener.onRdVideoCached(ad);
        });
    }
}
