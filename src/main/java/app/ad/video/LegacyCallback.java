package app.ad.video;

import b.e.a.a.s;

import java.util.Map;

/**
 * Returned by MediationManager.getMediationManager; both methods are deprecated.
 */
public interface LegacyCallback {

  @Deprecated
  void onLegacyResult(final s info);

  @Deprecated
  void onLegacyExtras(final Map<String, Object> extras);

}
