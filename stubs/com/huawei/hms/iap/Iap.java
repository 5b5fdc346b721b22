// Stand-in for HUAWEI IAP, answering unpaid: nothing is owned, no purchase can start, and a payment result is a cancel.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import b.c.d.a.i;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.Collections;

public class Iap {
    /** The billing service the app talks to; unpaid here. */
    static IapClient client = new UnpaidClient();

    /**
     * Ignores the activity and hands every caller one shared static client, unlike HUAWEI IAP's
     * per-activity client.
     */
    public static IapClient getIapClient(Activity activity) {
        return client;
    }

    private static class UnpaidClient implements IapClient {
        @Override
        public i<IsEnvReadyResult> isEnvReady() {
            return i.forResult(new IsEnvReadyResult());
        }

        @Override
        public i<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return i.forResult(new OwnedPurchasesResult(Collections.emptyList(), Collections.emptyList(), "SHA256WithRSA"));
        }

        @Override
        public i<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return i.forException(new IapApiException(new Status(60003, "product " + req.getProductId() + " cannot be bought", null)));
        }

        @Override
        public i<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            return i.forException(new IapApiException(new Status(60053, "not owned", null)));
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            // The intent is never read; HUAWEI IAP parses the payment result from it.
            return new PurchaseResultInfo(60000, null, null, null);
        }
    }
}
