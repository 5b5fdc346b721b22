/*
 * Turns the two LegacyCallback methods into calls on one Function handler. Each sends a frame
 * whose -99999987 entry tells the events apart: 270016 for a result wrapped in AdInfoFunction,
 * 271050 for an extras map.
 */
package ads.bridge.callback;

import android.util.SparseArray;

import app.ad.info.AdInfo2;
import app.ad.video.LegacyCallback;

import com.support.annotation.Keep;
import app.ad.info.functions.AdInfoFunction;
import com.support.function.FunctionUtils;

import java.util.Map;
import java.util.function.Function;

/**
 * 轻量适配：将 LegacyCallback 回调方法调用适配为 Function 回调。
 */
@Keep(value = {0, 21, 22, 23, 24, 14, 7, 7, 14})
public class SdkCallbackBridge implements LegacyCallback {
  private Function<SparseArray<Object>, Object> handler;

  public SdkCallbackBridge(Function<SparseArray<Object>, Object> handler) {
    applyHandler(handler);
  }

  private void applyHandler(Function<SparseArray<Object>, Object> handler) {
    // A null handler becomes FunctionUtils.DEFAULT, so the callbacks never check for null;
    // setHandler can swap the handler at any time.
    this.handler = handler == null ? FunctionUtils.DEFAULT : handler;
  }

  @Override
  public void onLegacyResult(AdInfo2 result) {
    SparseArray<Object> out = new SparseArray<Object>(3);
    out.put(-99999987, 270016);
    out.put(-99999985, Void.class);
    out.put(0, new AdInfoFunction(result));
    // The handler's return value is ignored.
    handler.apply(out);
  }

  @Override
  public void onLegacyExtras(Map<String, Object> extras) {
    SparseArray<Object> out = new SparseArray<Object>(3);
    out.put(-99999987, 271050);
    out.put(-99999985, Void.class);
    // The map is passed on as received, null included.
    out.put(0, extras);
    handler.apply(out);
  }

  public void setHandler(Function<SparseArray<Object>, Object> handler) {
    applyHandler(handler);
  }
}
