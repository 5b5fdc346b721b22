// Stand-in for Google Play services' Objects helper (renamed): null-safe equality and a hash of several values.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class k {
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int b(Object... values) {
        return Arrays.hashCode(values);
    }
}
