/*
 * Collects key/value extras in a Builder and freezes them into a MediationSlot, whose getExtras
 * returns that map.
 */
package app.ad.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-request mediation options handed to the ad slot: key/value extras, built with
 * MediationSlot.Builder.
 */
public class MediationSlot {

  private final Map<String, Object> extras;

  private MediationSlot(Map<String, Object> extras) {
    this.extras = extras;
  }

  public Map<String, Object> getExtras() {
    return extras;
  }

  public static class Builder {

    private final Map<String, Object> extras = new HashMap<>();

    public Builder put(String key, Object value) {
      extras.put(key, value);
      return this;
    }

    public MediationSlot build() {
      // Copying the builder's map means later put calls on the same builder leave a slot that was
      // already built unchanged.
      return new MediationSlot(new HashMap<>(extras));
    }
  }
}
