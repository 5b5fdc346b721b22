package app.ad.platform.sdk.mediation.adapter.config;

import android.util.SparseArray;

import app.bridge.ValueBundle;

import com.support.function.FunctionUtils;

/**
 * The adapter config carried by the 8100 load frame. A config is valid when its extras name the
 * adapter class (extras key 8536); otherwise the adapter is found through the registry by class
 * name and platform, or built from the fallback class.
 */
public final class AdConfig {

  public static final int KEY_PLATFORM = 8001,
      KEY_CLASS_NAME = 8002,
      KEY_FALLBACK_CLASS_NAME = 8003,
      KEY_EXTRAS = 8004,
      KEY_EXTRAS_ADAPTER_CLASS = 8536;

  private final ValueBundle values;

  private AdConfig(ValueBundle values) {
    this.values = values == null ? FunctionUtils.EMPTY : values;
  }

  public static AdConfig from(ValueBundle values) {
    return new AdConfig(values);
  }

  public boolean isValid() {
    ValueBundle extras = getExtras();
    return extras != null && extras.stringValue(KEY_EXTRAS_ADAPTER_CLASS) != null;
  }

  /** The extras, given as a ValueBundle or as a SparseArray frame; null when absent. */
  @SuppressWarnings("unchecked")
  public ValueBundle getExtras() {
    ValueBundle extras = values.objectValue(KEY_EXTRAS, ValueBundle.class);
    if (extras != null) {
      return extras;
    }
    SparseArray<Object> frame = values.objectValue(KEY_EXTRAS, SparseArray.class);
    return frame == null ? null : FunctionUtils.wrap(frame).toValueBundle();
  }

  public String getClassName() {
    return values.stringValue(KEY_CLASS_NAME);
  }

  public String getPlatform() {
    return values.stringValue(KEY_PLATFORM);
  }

  public String getFallbackClassName() {
    return values.stringValue(KEY_FALLBACK_CLASS_NAME);
  }
}
