/*
 * Adapts an app.bridge Bridge to AbstractParamFunction: keyed calls go to bridge.call, and the
 * get-all request returns the bridge's values as a SparseArray. wrap is the entry point
 * MediationManager and ViewFactoryFunction use to turn an arbitrary object into such a function.
 */
package app.ad.video.params;

import android.util.SparseArray;

import app.bridge.Bridge;
import app.bridge.ValueBundle;

import java.util.function.Function;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 7, 14})
public class BridgeParamFunction extends AbstractParamFunction {

    // Existing Functions pass through unchanged, Bridge instances are wrapped, and anything
    // else, including null, gives null.
    public static Function<SparseArray<Object>, Object> wrap(final Object o) {
        if (o instanceof Function) {
            return (Function<SparseArray<Object>, Object>) o;
        } else if (o instanceof Bridge) {
            return new BridgeParamFunction((Bridge) o);
        }

        return null;
    }

    private final Bridge bridge;

    public BridgeParamFunction(final Bridge bridge) {
        // A null bridge falls back to FunctionUtils.DEFAULT_BRIDGE.
        this.bridge = bridge == null
                ? com.support.function.FunctionUtils.DEFAULT_BRIDGE
                : bridge;
    }

    @Override
    public <T> T applyFunction(int id, ValueBundle b, Class<T> type) {
        // Passes the id, the whole bundle and the expected type through unchanged.
        return bridge.call(id, b, type);
    }

    @Override
    public SparseArray<Object> get() {

        // Null values give null, while values without a SparseArray give an empty one, so a caller
        // can tell no values apart from empty values.
        if (bridge.values() == null)
            return null;

        final SparseArray<Object> sparseArray = bridge.values().sparseArray();
        return sparseArray == null ? new SparseArray<>() : sparseArray;
    }
}
