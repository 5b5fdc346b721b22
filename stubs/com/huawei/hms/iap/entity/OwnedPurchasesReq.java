// Stand-in for HUAWEI IAP's owned-purchases request.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) { this.priceType = priceType; }
}
