// Stand-in for Google Play services' connection-failed listener (renamed).
package com.google.android.gms.common.api;

public interface g {
}
