// Stand-in for HUAWEI Game Service's app client: init succeeds and keeps the anti-addiction callback; the app id is the package name.
package com.huawei.hms.jos;

import android.app.Activity;

import b.c.d.a.i;

public class JosAppsClient {
    private final Activity activity;
    private AppParams params;

    JosAppsClient(Activity activity) {
        this.activity = activity;
    }

    public i<Void> init(AppParams params) {
        this.params = params;
        return i.forResult(null);
    }

    public i<String> getAppId() {
        if (params == null) return i.forException(new IllegalStateException("init first"));
        return i.forResult(activity.getPackageName());
    }
}
