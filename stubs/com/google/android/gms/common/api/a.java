// Stand-in for Google Play services' Api type (renamed): a named API with its client builder and client key.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

public final class a<O> {
    /** API options. */
    public interface d_2 {
    }

    /** A client of the API. */
    public interface f {
    }

    /** The key a client is registered under. */
    public static class g<C extends f> {
        public g() {
        }
    }

    /** Builds a client from the options. */
    public abstract static class a_2<T extends f, O> {
        public abstract T a(Context context, Looper looper, com.google.android.gms.common.internal.e_2 clientSettings, O options,
                com.google.android.gms.common.api.f connectionCallbacks, com.google.android.gms.common.api.g failedListener);
    }
}
