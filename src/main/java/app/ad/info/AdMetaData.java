/*
 * Identifiers for an ad's creative, ad, app and source; any may be null.
 */
package app.ad.info;

import androidx.annotation.Nullable;

public interface AdMetaData {

  @Nullable
  String getCreativeId();

  @Nullable
  String getAdId();

  @Nullable
  String getAppId();

  @Nullable
  String getAdSource();
}
