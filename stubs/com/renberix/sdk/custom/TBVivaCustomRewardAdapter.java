// Stand-in for the mediation SDK's rewarded-video adapter base.
package com.renberix.sdk.custom;

import java.util.Map;

public abstract class TBVivaCustomRewardAdapter extends TBVivaCustomInterstitialAdapter {
    public void callVideoAdReward(boolean verified) { report("callVideoAdReward", verified); }

    public void callVideoAdRewardWithData(boolean verified, Map<String, Object> data) { report("callVideoAdRewardWithData", verified, data); }
}
