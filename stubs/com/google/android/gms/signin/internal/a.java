// Stand-in for Google Play services' sign-in client (renamed): holds what it was built with.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;

public class a implements com.google.android.gms.common.api.a.f {
    private final Context context;
    private final Looper looper;
    private final boolean requireSignIn;
    private final com.google.android.gms.common.internal.e_2 clientSettings;
    private final Bundle signInOptions;
    private final f connectionCallbacks;
    private final g failedListener;

    public a(Context context, Looper looper, boolean requireSignIn, com.google.android.gms.common.internal.e_2 clientSettings,
            Bundle signInOptions, f connectionCallbacks, g failedListener) {
        this.context = context;
        this.looper = looper;
        this.requireSignIn = requireSignIn;
        this.clientSettings = clientSettings;
        this.signInOptions = signInOptions;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /**
     * Ignores the settings and returns an empty Bundle; Play services builds the bundle from the
     * settings' sign-in options.
     */
    public static Bundle g0(com.google.android.gms.common.internal.e_2 clientSettings) {
        return new Bundle();
    }
}
