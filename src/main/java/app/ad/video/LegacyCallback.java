/*
 * Deprecated callbacks receiving an ad's info or its extras map; MediationManager hands one out.
 */
package app.ad.video;

import app.ad.info.AdInfo2;

import java.util.Map;

public interface LegacyCallback {

  @Deprecated
  void onLegacyResult(final AdInfo2 info);

  @Deprecated
  void onLegacyExtras(final Map<String, Object> extras);

}
