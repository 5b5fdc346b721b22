// Stand-in for Google Play services' sign-in callbacks (renamed).
package com.google.android.gms.signin.internal;

public interface e_2 {
}
