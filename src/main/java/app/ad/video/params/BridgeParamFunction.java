package app.ad.video.params;

import android.util.SparseArray;

import app.bridge.h;

import java.util.function.Function;

@com.byazt.ll.a(a = {0, 21, 22, 23, 24, 7, 14})
public class BridgeParamFunction extends AbstractParamFunction {

    // Existing Functions pass through unchanged, b.a.a.a.a.a.a instances are wrapped, and anything
    // else, including null, gives null.
    public static Function<SparseArray<Object>, Object> wrap(final Object o) {
        if (o instanceof Function) {
            return (Function<SparseArray<Object>, Object>) o;
        } else if (o instanceof b.a.a.a.a.a.a) {
            return new BridgeParamFunction((b.a.a.a.a.a.a) o);
        }

        return null;
    }

    private final b.a.a.a.a.a.a bridge;

    public BridgeParamFunction(final b.a.a.a.a.a.a bridge) {
        super();
        // A null bridge falls back to com.byazt.fp.b_2.b.
        this.bridge = bridge == null
                ? com.byazt.fp.b_2.b
                : bridge;
    }

    @Override
    public <T> T applyFunction(int id, h b, Class<T> type) {
        return bridge.call(id, b, type);
    }

    @Override
    public SparseArray<Object> get() {

        // Null values give null, but a null SparseArray inside them gives an empty one.
        if (bridge.values() == null)
            return null;

        final SparseArray<Object> sparseArray = bridge.values().sparseArray();
        return sparseArray == null ? new SparseArray<>() : sparseArray;
    }
}
