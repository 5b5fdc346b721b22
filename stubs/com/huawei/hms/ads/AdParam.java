// Stand-in for HUAWEI Ads Kit's ad request: bidding parameters per slot, currencies and the bid time limit.
package com.huawei.hms.ads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdParam {
    final Map<String, BiddingParam> biddingParams;
    final List<String> cur;
    final Integer tMax;

    private AdParam(Builder b) {
        biddingParams = b.biddingParams;
        cur = b.cur;
        tMax = b.tMax;
    }

    public static class Builder {
        private final Map<String, BiddingParam> biddingParams = new HashMap<>();
        private List<String> cur;
        private Integer tMax;

        public Builder addBiddingParamMap(String slotId, BiddingParam param) { biddingParams.put(slotId, param); return this; }

        public Builder setCur(List<String> cur) { this.cur = cur; return this; }

        public Builder setTMax(Integer tMax) { this.tMax = tMax; return this; }

        public AdParam build() { return new AdParam(this); }
    }
}
