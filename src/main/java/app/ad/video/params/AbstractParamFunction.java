/*
 * Base for functions that answer SparseArray requests. apply reads an id at key -99999987 and an
 * expected Class at key -99999985, then returns all values through get() when the id is -99999986,
 * or passes id, bundle and type to applyFunction otherwise. Subclasses provide both operations,
 * and objectValue is a standalone helper for unwrapping and type-checking values.
 */
package app.ad.video.params;

import android.util.SparseArray;

import app.bridge.ValueBundle;

import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 7, 7})
public abstract class AbstractParamFunction implements Function<SparseArray<Object>, Object>, IntSupplier {

    // Unwraps ValueBundle.ValueSupplier holders and plain Suppliers (not Functions or h), then type-checks. E.g. a
    // Supplier yielding "x" gives "x" for String.class but d for Integer.class; null also gives d.
    @SuppressWarnings("unchecked")
    public static <T> T objectValue(final Object o, final Class<T> type, final T d) {
        Object obj = o;
        if (obj instanceof ValueBundle.ValueSupplier) {
            obj = ((ValueBundle.ValueSupplier) obj).get();
        } else if (obj instanceof Supplier
                && !(obj instanceof Function)
                && !(obj instanceof ValueBundle)) {
            obj = ((Supplier) obj).get();
        }


        return
                type.isInstance(obj)
                        ? (T) obj
                        : d;
    }

    // Shared protocol keys, matching those built by RemoteCallBridge.
    private static final int SIGN = -99999987,
            GET_FN_RET_ALL = -99999986,
            STYPE = -99999985;

    @Override
    public Object apply(final SparseArray<Object> sender) {
        final ValueBundle b = com.support.function.FunctionUtils
                .wrap(sender)
                .toValueBundle();

        // A missing id defaults to 0, which is not the get-all id and so goes to applyFunction.
        final int id = b.intValue(SIGN, 0);

        final Class<?> type = b.objectValue(STYPE, Class.class);

        // For a get-all request the type is read but not used.
        return id == GET_FN_RET_ALL
                ? get()
                : applyFunction(id, b, type);
    }

    @Override
    public int getAsInt() {
        // Gives a fixed 7000 for every instance, whatever its state.
        return 7000;
    }

    // Handles every id except get-all; type is the Class read from key -99999985.
    public abstract <T> T applyFunction(final int id, final ValueBundle b, final Class<T> type);

    // Returns all values in one array for the get-all request.
    public abstract SparseArray<Object> get();

}
