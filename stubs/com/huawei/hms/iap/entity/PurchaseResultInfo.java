// Stand-in for HUAWEI IAP's payment result.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String data, signature, signatureAlgorithm;

    public PurchaseResultInfo(int returnCode, String data, String signature, String signatureAlgorithm) {
        this.returnCode = returnCode;
        this.data = data;
        this.signature = signature;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public int getReturnCode() { return returnCode; }

    public String getInAppPurchaseData() { return data; }

    public String getInAppDataSignature() { return signature; }

    public String getSignatureAlgorithm() { return signatureAlgorithm; }
}
