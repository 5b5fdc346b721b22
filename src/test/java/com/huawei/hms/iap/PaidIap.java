/*
 * Stands in for Huawei in-app billing in tests by replacing the static Iap.client with a client
 * whose calls all succeed. It reports the environment as ready and lists the `owned` purchase data
 * with made-up signatures. A purchase intent succeeds, and consuming a purchase records its token
 * in consumedTokens. The purchase result is built from the product of the last purchase intent, so
 * a test calls createPurchaseIntent before parsing the result. install swaps this client in; a
 * test keeps what current returned beforehand and passes it to uninstall to restore it.
 */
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
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/** Test-only billing that pays: it owns the given purchases, and a purchase completes. */
public class PaidIap implements IapClient {
    public final List<String> owned = new ArrayList<>();
    public final List<String> consumedTokens = new ArrayList<>();
    private String lastProduct;

    public static PaidIap install() {
        PaidIap paid = new PaidIap();
        // Sets the shared static client, so every user of Iap in the test process now gets this
        // instance until uninstall.
        Iap.client = paid;
        return paid;
    }

    public static void uninstall(IapClient previous) {
        Iap.client = previous;
    }

    public static IapClient current() {
        return Iap.client;
    }

    @Override
    public i<IsEnvReadyResult> isEnvReady() {
        return i.forResult(new IsEnvReadyResult());
    }

    @Override
    public i<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> signatures = new ArrayList<>();
        // Signatures match the data list by index, each one "sig" followed by the data's hashCode.
        for (String data : owned) signatures.add("sig" + data.hashCode());
        // Hands out a copy of owned, so later changes to owned do not change a result already
        // returned.
        return i.forResult(new OwnedPurchasesResult(new ArrayList<>(owned), signatures, "SHA256WithRSA"));
    }

    @Override
    public i<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // Remembers the product so the later parse can name it; a parse with no earlier intent
        // yields "order-null".
        lastProduct = req.getProductId();
        return i.forResult(new PurchaseIntentResult(new Status(0, "ok", new Intent("pay"))));
    }

    @Override
    public i<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        consumedTokens.add(req.getPurchaseToken());
        return i.forResult(null);
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // A product id "gem" gives orderId "order-gem" and purchaseToken "token-gem";
        // purchaseState is always 0.
        String json = "{\"orderId\":\"order-" + lastProduct + "\",\"purchaseToken\":\"token-" + lastProduct + "\",\"purchaseState\":0}";
        return new PurchaseResultInfo(0, json, "sig", "SHA256WithRSA");
    }
}
