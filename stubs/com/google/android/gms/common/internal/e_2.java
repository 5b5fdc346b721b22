// Stand-in for Google Play services' client settings (renamed).
package com.google.android.gms.common.internal;

public class e_2 {
}
