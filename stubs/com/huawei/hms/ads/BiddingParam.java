// Stand-in for HUAWEI Ads Kit's bidding parameters.
package com.huawei.hms.ads;

import java.util.List;

public class BiddingParam {
    final Float bidFloor;
    final String bidFloorCur;
    final List<String> bpkgName;

    private BiddingParam(Builder b) {
        bidFloor = b.bidFloor;
        bidFloorCur = b.bidFloorCur;
        bpkgName = b.bpkgName;
    }

    public static class Builder {
        private Float bidFloor;
        private String bidFloorCur;
        private List<String> bpkgName;

        public Builder setBidFloor(Float bidFloor) { this.bidFloor = bidFloor; return this; }

        public Builder setBidFloorCur(String bidFloorCur) { this.bidFloorCur = bidFloorCur; return this; }

        public Builder setBpkgName(List<String> bpkgName) { this.bpkgName = bpkgName; return this; }

        public BiddingParam build() { return new BiddingParam(this); }
    }
}
