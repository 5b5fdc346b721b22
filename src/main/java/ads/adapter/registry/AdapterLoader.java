/*
 * Loads a mediation adapter when asked with request type 8100, and reports with a Boolean whether
 * an adapter object was created. loadAdapter builds an AdConfig from the bundle and picks one of
 * three routes. It can use an adapter registered through AdapterRegistry under the config's
 * platform, or a reflective instance of the fallback class, or a reflective instance of the class
 * named in the extras under key 8536. The resulting object goes to sendCallback, which calls it
 * only if it is a Function. A missing class yields false, with a version warning on every route
 * except the extras route.
 */
package ads.adapter.registry;

import android.util.SparseArray;

import app.ad.platform.sdk.AdapterUtils;
import app.ad.platform.sdk.mediation.adapter.config.AdConfig;
import app.ad.video.params.AbstractParamFunction;

import app.bridge.ValueBundle;

import com.support.annotation.Keep;
import com.support.log.Logger;

import java.util.function.Function;

/**
 * 适配器加载器
 * 提供 SparseArray 契约，加载 Class<?> 并回调函数接口
 */
@Keep(value = {0, 21, 22, 23, 24, 35, 59, 60})
public class AdapterLoader  extends AbstractParamFunction {


  // Results that are not a Function are dropped without error, and whatever apply returns is
  // discarded; a null bundle is still sent, as a null entry under 8424.
  private void sendCallback(Object result, ValueBundle bundle) {
    if (result instanceof Function) {
      Function<SparseArray<Object>, Object> cb = (Function<SparseArray<Object>, Object>) result;
      SparseArray<Object> params = new SparseArray<Object>();
      params.put(8009, AdapterUtils.get());
      params.put(8424, bundle == null ? null : bundle.sparseArray());
      params.put(-99999987, 8240);
      params.put(-99999985, Void.class);
      cb.apply(params);
    }
  }

  // Example: an invalid config with a class name and a platform tries the registry first; if
  // registration fails or nothing is cached for that platform, the fallback class is used instead.
  private <T> boolean loadAdapter(ValueBundle config) {
    AdConfig adConfig = AdConfig.from(config);
    boolean isNewVersion = false;
    try {
      Object result = null;
      try {
        if (!adConfig.isValid() || adConfig.getExtras() == null) {
          // 尝试动态注册
          String className = adConfig.getClassName();
          String platform = adConfig.getPlatform();
          boolean installed = (className != null && platform != null) && AdapterRegistry.registerAdapter(className, platform);
          Function<SparseArray<Object>, Object> adapter = installed ? AdapterRegistry.getAdapter(platform) : null;
          if (adapter != null) {
            SparseArray<Object> init = new SparseArray<Object>();
            init.put(-99999987, 10000);
            init.put(-99999985, Object.class);
            // The registered adapter is applied to an init frame, and its return value, not the
            // adapter itself, is what sendCallback receives.
            result = adapter.apply(init);
          } else {
            isNewVersion = false;
            Class<?> adn = Class.forName(adConfig.getFallbackClassName()); // 此处用 ClassNotFoundException 判定适配版本
            result = adn.newInstance();
          }
        } else {
          // Set before Class.forName so that a missing class on this route skips the version
          // warning in the catch below.
          isNewVersion = true;
          Class<?> mediation = Class.forName(adConfig.getExtras().stringValue(8536)); // 此处用 ClassNotFoundException 判定适配版本
          result = mediation.newInstance();
        }
        // 回调结果
        sendCallback(result, config);
        // True only means an object was created and passed on, even if it was not a Function and
        // no callback ran.
        return true;
      } catch (ClassNotFoundException | NoClassDefFoundError adn) {
        // 在 isNewVersion 为 false 时提示
        Logger.log(adn);
        if (!isNewVersion) {
          Logger.e("TTMediationSDK", "当前接入的ADN-Adapter版本可能不适配，"
                  + "68版本起SDK和所有Adapter都需要升级，"
                  + "请检查接入的版本是否正确");
        }
        return false;
      }
    } catch (Throwable t) {
      // Other failures, such as a class with no usable no-arg constructor or an exception thrown
      // from the callback, also return false but only log the throwable.
      Logger.log(t);
      return false;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T applyFunction(int type, ValueBundle bundle, Class<T> clazz) {
    if (type == 8100) {
      // The Boolean is cast to T whatever clazz is, so callers of type 8100 must expect a Boolean.
      return (T) Boolean.valueOf(loadAdapter(bundle));
    }
    return null;
  }

  @Override
  public SparseArray<Object> get() {
    return null;
  }
}
