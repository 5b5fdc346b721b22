package app.ad.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-request mediation options handed to the ad slot: key/value extras, built with f.b_2.
 */
public class f {

  private final Map<String, Object> extras;

  private f(Map<String, Object> extras) {
    this.extras = extras;
  }

  public Map<String, Object> getExtras() {
    return extras;
  }

  public static class b_2 {

    private final Map<String, Object> extras = new HashMap<>();

    public b_2 b(String key, Object value) {
      extras.put(key, value);
      return this;
    }

    public f a() {
      return new f(new HashMap<>(extras));
    }
  }
}
