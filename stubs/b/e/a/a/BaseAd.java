// Stand-in for the ad SDK's loaded ad (renamed family): its price and request id, and the bid notices it receives.
package b.e.a.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class BaseAd {
    /** The stand-in's eCPM for every ad, in cents. */
    public static final double PRICE = 1250.0;

    protected final l0 slot;
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();

    BaseAd(l0 slot) {
        this.slot = slot;
        mediaExtraInfo.put("request_id", UUID.randomUUID().toString());
        mediaExtraInfo.put("price", PRICE);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setPrice(double price) {
        mediaExtraInfo.put("price", price);
    }

    public void win(Double auctionPrice) {
        Log.i("AdSDK", slot.codeId + " win " + auctionPrice);
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        Log.i("AdSDK", slot.codeId + " loss " + auctionPrice + " " + lossReason + " " + winBidder);
    }
}
