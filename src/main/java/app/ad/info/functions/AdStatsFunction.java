/*
 * Serves an AdStats through the same keyed SparseArray protocol, mapping each key to one accessor
 * on stats. A null stats gives null for every key.
 */
package app.ad.info.functions;

import android.util.SparseArray;

import app.bridge.ValueBundle;
import app.ad.info.AdStats;

import java.util.function.Function;

/**
 * Key 271034 returns extras; 271021 to 271033 each return one boxed int from AdStats.
 */
@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 7, 7, 14, 68})
public class AdStatsFunction implements Function {

    // Key under which each message carries the requested stat code.
    private static final int SIGN = -99999987;

    private final AdStats stats;

    public AdStatsFunction(final AdStats stats) {
        this.stats = stats;
    }

    public Object call(final SparseArray<Object> s) {
        if (stats == null)
            return null;

        final ValueBundle b = com.support.function.FunctionUtils.wrap(s).toValueBundle();

        final int sign = b.intValue(SIGN);

        // Checked before the switch because extras is returned as it is, not through the Integer
        // result.
        if (sign == 271034) {
            return stats.getExtras();
        }

        Integer i = 0;

        switch (sign) {
            // The key-to-accessor order does not follow letter order (271021 reads b, 271029 reads
            // a); keep each existing pair when adding keys.
            case 271021: {
                i = stats.b();
                break;
            }

            case 271022: {
                i = stats.g();
                break;
            }

            case 271023: {
                i = stats.i();
                break;
            }

            case 271024: {
                i = stats.m();
                break;
            }

            case 271025: {
                i = stats.d();
                break;
            }

            case 271026: {
                i = stats.h();
                break;
            }

            case 271027: {
                i = stats.c();
                break;
            }

            case 271028: {
                i = stats.l();
                break;
            }

            case 271029: {
                i = stats.a();
                break;
            }

            case 271030: {
                i = stats.e();
                break;
            }

            case 271031: {
                i = stats.f();
                break;
            }

            case 271032: {
                i = stats.j();
                break;
            }

            case 271033: {
                i = stats.k();
                break;
            }

            // Unmatched keys go to com.support.function.FunctionUtils.DEFAULT instead of returning null.
            default:
                // The raw SparseArray is forwarded, not the wrapped bundle.
                return com.support.function.FunctionUtils.DEFAULT.apply(s);
        }

        return i;
    }

    @Override
    public Object apply(final Object o) {
        // Input that is not a SparseArray fails the cast with ClassCastException.
        return call((SparseArray<Object>) o);
    }
}
