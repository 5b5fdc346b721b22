/*
 * Adapts a SparseArray frame to the ValueBundle interface and supplies the do-nothing defaults
 * that bridge code falls back on. wrap stores the frame, or an empty one for null, and
 * toValueBundle returns a FrameBundle that reads that same frame without copying it. Every typed
 * getter goes through objectValue, so all of them share one conversion rule and differ only in
 * their defaults.
 */
package com.support.function;

import android.util.SparseArray;

import app.ad.video.params.AbstractParamFunction;
import app.bridge.Bridge;
import app.bridge.ValueBundle;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Reads a SparseArray frame as a ValueBundle. A missing key, or a value of another type, reads as
 * the default (0, false, null); ValueSupplier holders and plain Suppliers are unwrapped first.
 */
public final class FunctionUtils {

  /** The handler used when none is given: it accepts every frame and answers null. */
  public static final Function<SparseArray<Object>, Object> DEFAULT = frame -> null;

  /** A bundle with no values. */
  public static final ValueBundle EMPTY = wrap(null).toValueBundle();

  /** The bridge used when none is given: every call answers null, and it holds no values. */
  public static final Bridge DEFAULT_BRIDGE = new Bridge() {
    @Override
    public <T> T call(int code, ValueBundle values, Class<T> tClass) {
      return null;
    }

    @Override
    public ValueBundle values() {
      return EMPTY;
    }
  };

  private final SparseArray<Object> frame;

  private FunctionUtils(SparseArray<Object> frame) {
    // Substituting an empty frame for null is what lets EMPTY be built from wrap(null).
    this.frame = frame == null ? new SparseArray<>() : frame;
  }

  public static FunctionUtils wrap(SparseArray<Object> frame) {
    return new FunctionUtils(frame);
  }

  public ValueBundle toValueBundle() {
    return new FrameBundle(frame);
  }

  private static final class FrameBundle implements ValueBundle {
    private final SparseArray<Object> frame;

    FrameBundle(SparseArray<Object> frame) {
      this.frame = frame;
    }

    @Override
    public <T> T objectValue(int key, Class<T> type) {
      // Unwrapping and type checks are left to AbstractParamFunction.objectValue with a null
      // default, which the typed getters then replace with their own defaults.
      return AbstractParamFunction.objectValue(frame.get(key), type, null);
    }

    @Override
    public boolean booleanValue(int key, boolean defaultValue) {
      Boolean value = objectValue(key, Boolean.class);
      return value == null ? defaultValue : value;
    }

    @Override
    public int intValue(int key, int defaultValue) {
      // Reading through Number accepts any boxed numeric type and narrows it; a stored Double 3.7
      // reads as 3 here, and a Long reads as its int value.
      Number value = objectValue(key, Number.class);
      return value == null ? defaultValue : value.intValue();
    }

    @Override
    public long longValue(int key, long defaultValue) {
      Number value = objectValue(key, Number.class);
      return value == null ? defaultValue : value.longValue();
    }

    @Override
    public float floatValue(int key, float defaultValue) {
      Number value = objectValue(key, Number.class);
      return value == null ? defaultValue : value.floatValue();
    }

    @Override
    public String stringValue(int key, String defaultValue) {
      String value = objectValue(key, String.class);
      return value == null ? defaultValue : value;
    }

    @Override
    public boolean booleanValue(int key) {
      return booleanValue(key, false);
    }

    @Override
    public int intValue(int key) {
      return intValue(key, 0);
    }

    @Override
    public long longValue(int key) {
      return longValue(key, 0L);
    }

    @Override
    public float floatValue(int key) {
      return floatValue(key, 0f);
    }

    @Override
    public double doubleValue(int key) {
      // doubleValue has no overload that takes a default, so a missing or non-numeric value always
      // reads as 0.
      Number value = objectValue(key, Number.class);
      return value == null ? 0d : value.doubleValue();
    }

    @Override
    public String stringValue(int key) {
      return stringValue(key, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] arrayValue(int key, Class<T> type) {
      Object value = frame.get(key);
      // Only object arrays whose component type fits are returned: String[] read as Object gives
      // the array, while int[] read as Integer gives null because int is not assignable to
      // Integer.
      return value != null && value.getClass().isArray() && type.isAssignableFrom(value.getClass().getComponentType())
          ? (T[]) value
          : null;
    }

    @Override
    public boolean isEmpty() {
      return frame.size() == 0;
    }

    @Override
    public boolean containsKey(int key) {
      // This tests only whether the key is present, so a key stored with a null value counts even
      // though its getters return defaults.
      return frame.indexOfKey(key) >= 0;
    }

    @Override
    public Set<Integer> keys() {
      Set<Integer> keys = new HashSet<>();
      for (int i = 0; i < frame.size(); i++) {
        keys.add(frame.keyAt(i));
      }
      return keys;
    }

    @Override
    public SparseArray<Object> sparseArray() {
      // Hands out the live frame, so changes made through it show in this bundle and in every
      // other bundle over the same frame.
      return frame;
    }
  }
}
