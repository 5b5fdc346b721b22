/*
 * Read-only access to values keyed by int, shared by the bridge interfaces for arguments, results
 * and settings. Typed getters come in pairs, one plain and one taking a fallback; double has no
 * fallback form. Objects and arrays are read by passing the expected Class. keys, isEmpty and
 * containsKey allow a check before a read, and sparseArray exposes the same data as an Android
 * SparseArray.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;

import java.util.Set;
import java.util.function.Supplier;

public interface ValueBundle {

    boolean booleanValue(int key);
    int intValue(int key);
    long longValue(int key);
    float floatValue(int key);
    double doubleValue(int key);
    String stringValue(int key);

    boolean booleanValue(int key, boolean defaultValue);
    int intValue(int key, int defaultValue);
    long longValue(int key,long defaultValue);
    float floatValue(int key,float defaultValue);

    <T> T objectValue(int key, Class<T> type);
    String stringValue(int key,String defaultValue);
    <T> T[] arrayValue(int key,Class<T> type);

    boolean isEmpty();
    boolean containsKey(int key);

    Set<Integer> keys();
    SparseArray<Object> sparseArray();

    /**
     * Redeclares Supplier.get without change, so a ValueSupplier can be used wherever a plain
     * Supplier is expected; java.util.function needs Android N, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.N)
    interface ValueSupplier<T> extends Supplier<T> {
        @Override
        T get();
    }

}
