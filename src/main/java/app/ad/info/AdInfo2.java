/*
 * Read-only view of one ad: its type, title and description, size, playback and interaction flags,
 * duration, tag, view factory, metadata and extras map. AdInfoFunction answers keyed queries by
 * calling these getters.
 */
package app.ad.info;

import androidx.annotation.Nullable;

import java.util.Map;

public interface AdInfo2 {

  int getType();

  @Nullable
  String getTitle();

  @Nullable
  String getDescription();

  float getWidth();

  float getHeight();

  boolean isReady();

  boolean isInteractive();

  boolean isMuted();

  boolean isLooping();

  boolean isSkippable();

  boolean isClickable();

  float getDuration();

  @Nullable
  String getTag();

  @Nullable
  ViewFactory getContainer();

  @Nullable
  AdMetaData getMeta();

  @Nullable
  Map<String, Object> getExtras();

}
