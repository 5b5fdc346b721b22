// Stand-in for HUAWEI IAP's client interface.
package com.huawei.hms.iap;

import android.content.Intent;

import b.c.d.a.i;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Declares only five of the real IapClient's calls; obtainProductInfo and others are absent.
 */
public interface IapClient {
    i<IsEnvReadyResult> isEnvReady();

    i<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req);

    i<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req);

    i<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req);

    PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data);
}
