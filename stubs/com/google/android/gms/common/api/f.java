// Stand-in for Google Play services' connection callbacks (renamed).
package com.google.android.gms.common.api;

public interface f {
}
