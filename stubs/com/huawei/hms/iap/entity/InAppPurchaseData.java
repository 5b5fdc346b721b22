// Stand-in for HUAWEI IAP's purchase data: the purchase JSON, parsed.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String purchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        if (json == null) throw new JSONException("no purchase data");
        purchaseToken = new JSONObject(json).optString("purchaseToken");
    }

    public String getPurchaseToken() { return purchaseToken; }
}
