/*
 * Request object given to createView, wrapping a SparseArray-keyed function. Construction calls
 * that function once with a get-all query.
 */
package app.ad.info.bridge;

import android.util.SparseArray;

import app.ad.info.AdRequestMarker;


import java.util.function.Function;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 7, 7, 7, 7})
public class RemoteCallBridge implements AdRequestMarker {

    private final Function<SparseArray<Object>, Object> function;

    public RemoteCallBridge(final Function<SparseArray<Object>, Object> fn) {
        // A null fn falls back to com.support.function.FunctionUtils.DEFAULT.
        this.function = fn == null ? com.support.function.FunctionUtils.DEFAULT : fn;

        // Key -99999987 holds -99999986, which AbstractParamFunction treats as a request for all
        // values, and key -99999985 names SparseArray as the expected type.
        SparseArray<Object> sa = new SparseArray<>();
        sa.put(-99999987, -99999986);
        sa.put(-99999985, SparseArray.class);

        Object o = this.function.apply(sa);

        // Results that are not a SparseArray, including null, are ignored.
        if (o instanceof SparseArray) {
            com.support.function.FunctionUtils.wrap((SparseArray) o)
                    .toValueBundle();
        }
    }
}
