// Stand-in for HUAWEI Ads Kit's request options.
package com.huawei.hms.ads;

public class RequestOptions {
    private final Integer nonPersonalizedAd;

    private RequestOptions(Integer nonPersonalizedAd) { this.nonPersonalizedAd = nonPersonalizedAd; }

    public Integer getNonPersonalizedAd() { return nonPersonalizedAd; }

    public Builder toBuilder() { return new Builder().setNonPersonalizedAd(nonPersonalizedAd); }

    public static class Builder {
        private Integer nonPersonalizedAd;

        public Builder setNonPersonalizedAd(Integer value) { nonPersonalizedAd = value; return this; }

        public RequestOptions build() { return new RequestOptions(nonPersonalizedAd); }
    }
}
