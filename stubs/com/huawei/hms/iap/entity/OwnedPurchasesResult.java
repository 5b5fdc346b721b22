// Stand-in for HUAWEI IAP's owned-purchases result: purchase data with its signatures.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> data;
    private final List<String> signatures;
    private final String signatureAlgorithm;

    public OwnedPurchasesResult(List<String> data, List<String> signatures, String signatureAlgorithm) {
        this.data = data;
        this.signatures = signatures;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public List<String> getInAppPurchaseDataList() { return data; }

    public List<String> getInAppSignature() { return signatures; }

    public String getSignatureAlgorithm() { return signatureAlgorithm; }
}
