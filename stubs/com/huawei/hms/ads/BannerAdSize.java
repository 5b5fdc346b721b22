// Stand-in for HUAWEI Ads Kit's banner size, in dp.
package com.huawei.hms.ads;

public class BannerAdSize {
    private final int width, height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
