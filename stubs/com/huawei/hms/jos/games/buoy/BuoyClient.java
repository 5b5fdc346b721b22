// Stand-in for HUAWEI Game Service's floating buoy: tracks whether it is shown.
package com.huawei.hms.jos.games.buoy;

public class BuoyClient {
    private boolean shown;

    public void showFloatWindow() { shown = true; }

    public void hideFloatWindow() { shown = false; }
}
