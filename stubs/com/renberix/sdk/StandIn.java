// Stand-in for the mediation SDK's ad service, shared by its ad classes: the load rule, the filled ad's info and
// the ad screen.
package com.renberix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.renberix.sdk.models.AdInfo;

public final class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {}

    /** Placement ids are numbers; any other id is refused with 700650 and a load before start with 700000. */
    public static TBVivaError loadError(String placementId) {
        if (placementId == null || !placementId.matches("\\d+")) {
            return new TBVivaError(TBVivaError.INVALID_PLACEMENT, "invalid placement id: " + placementId);
        }
        if (TBVivaAd.sharedAds().getAppId() == null) {
            return new TBVivaError(TBVivaError.NO_FILL, "sdk not started");
        }
        return null;
    }

    public static AdInfo fill(String placementId) {
        return new AdInfo(25, "huawei", "hw" + placementId, placementId, "1250", "CNY");
    }

    /** Shows the ad over the activity: a tap is a click, dismissing it closes the ad. */
    public static Dialog show(Activity activity, Runnable onClick, Runnable onClose) {
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setOnClickListener(view -> onClick.run());
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}
