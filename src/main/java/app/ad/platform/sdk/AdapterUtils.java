package app.ad.platform.sdk;

import b.e.a.a.k0;

/**
 * What each loaded ADN adapter is handed at init (key 8009 of the 8240 frame): the ad SDK's
 * manager, or null before the SDK is started.
 */
public final class AdapterUtils {

  public static Object get() {
    return k0.d();
  }
}
