// Stand-in for HUAWEI Ads Kit's bidding result: price (per mille, in yuan) and currency.
package com.huawei.hms.ads;

public class BiddingInfo {
    private final Float price;
    private final String cur;

    BiddingInfo(Float price, String cur) {
        this.price = price;
        this.cur = cur;
    }

    public Float getPrice() { return price; }

    public String getCur() { return cur; }
}
