/*
 * Caches one adapter Function per platform key in eight static volatile fields, which
 * registerAdapter fills and getAdapter reads. Registration loads the named class reflectively,
 * instantiates it and applies it to a frame with type code 9000. Only if that call returns a
 * Function is the returned function stored for the platform. Both switches know the same eight
 * keys, so any other key is never stored and always looks up as null. The volatile fields make a
 * finished registration visible to other threads, but concurrent registrations for one key are not
 * ordered, so the last write wins.
 */
package ads.adapter.registry;

import android.util.SparseArray;

import com.support.annotation.Keep;
import com.support.log.Logger;

import java.util.function.Function;

/**
 * 适配器注册表
 * 统一管理适配器注册和获取
 *
 */
@Keep(value = {0, 21, 22, 23, 24, 35, 59, 277})
public class AdapterRegistry {
  // 适配器缓存
  private static volatile Function<SparseArray<Object>, Object> ksAdapter;
  private static volatile Function<SparseArray<Object>, Object> gdtAdapter;
  private static volatile Function<SparseArray<Object>, Object> baiduAdapter;
  private static volatile Function<SparseArray<Object>, Object> mintegralAdapter;
  private static volatile Function<SparseArray<Object>, Object> admobAdapter;
  private static volatile Function<SparseArray<Object>, Object> sigmobAdapter;
  private static volatile Function<SparseArray<Object>, Object> unityAdapter;
  private static volatile Function<SparseArray<Object>, Object> xiaomiAdapter;

  /**
   * 获取适配器
   * @param platform 平台名称
   * @return 适配器 Function
   */
  public static Function<SparseArray<Object>, Object> getAdapter(String platform) {
    // A switch on a null String throws NullPointerException, so null is handled first.
    if (platform == null) return null;
    
    switch (platform) {
      case "ks": return ksAdapter;
      case "gdt": return gdtAdapter;
      case "baidu": return baiduAdapter;
      case "mintegral": return mintegralAdapter;
      case "admob": return admobAdapter;
      case "sigmob": return sigmobAdapter;
      case "unity": return unityAdapter;
      case "xiaomi": return xiaomiAdapter;
      default: return null;
    }
  }

  /**
   * 注册适配器
   * 尝试通过反射创建适配器实例并缓存
   * @param className 适配器类名
   * @param platform 平台名称
   * @return 是否注册成功
   */
  public static boolean registerAdapter(String className, String platform) {
    // Registering a platform again replaces its cached adapter on success, and keeps the old one
    // on failure.
    return tryRegister(className, platform);
  }

  private static boolean tryRegister(String className, String platform) {
    // Same null guard as getAdapter; a null className instead makes Class.forName throw, which the
    // catch turns into false.
    if (platform == null) return false;
    try {
      Class<?> clazz = Class.forName(className);
      Object instance = clazz.newInstance();
      if (instance instanceof Function) {
        Function<SparseArray<Object>, Object> instantiate = (Function<SparseArray<Object>, Object>) instance;
        SparseArray<Object> in = new SparseArray<Object>();
        in.put(-99999987, 9000);
        in.put(-99999985, Object.class);
        // The loaded class acts only as a factory: its own instance is not cached, only the
        // Function it returns.
        Object obj = instantiate.apply(in);
        if (obj instanceof Function) {
          Function<SparseArray<Object>, Object> adapter = (Function<SparseArray<Object>, Object>) obj;
          switch (platform) {
            case "ks": ksAdapter = adapter; break;
            case "gdt": gdtAdapter = adapter; break;
            case "baidu": baiduAdapter = adapter; break;
            case "mintegral": mintegralAdapter = adapter; break;
            case "admob": admobAdapter = adapter; break;
            case "sigmob": sigmobAdapter = adapter; break;
            case "unity": unityAdapter = adapter; break;
            case "xiaomi": xiaomiAdapter = adapter; break;
          }
          // Also reached for an unknown platform key, where nothing is stored. For example, key
          // "foo" with a working factory returns true, getAdapter("foo") then returns null, and
          // AdapterLoader falls back to its fallback class.
          return true;
        }
      }
    } catch (Throwable t) {
      // Any throwable, including one raised inside the factory's apply, ends in false without
      // touching an adapter already cached for that platform.
      Logger.log(t);
    }
    return false;
  }
}
