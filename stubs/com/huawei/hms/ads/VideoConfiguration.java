// Stand-in for HUAWEI Ads Kit's video settings.
package com.huawei.hms.ads;

public class VideoConfiguration {
    final int autoPlayNetwork;
    final boolean startMuted;

    private VideoConfiguration(Builder b) {
        autoPlayNetwork = b.autoPlayNetwork;
        startMuted = b.startMuted;
    }

    public static class Builder {
        private int autoPlayNetwork;
        private boolean startMuted = true;

        public Builder setAutoPlayNetwork(int network) { autoPlayNetwork = network; return this; }

        public Builder setStartMuted(boolean muted) { startMuted = muted; return this; }

        public VideoConfiguration build() { return new VideoConfiguration(this); }
    }
}
