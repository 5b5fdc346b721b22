/*
 * Answers keyed queries for the four identifiers of an AdMetaData, each returned as a String.
 * There is no early null guard: a null meta or a null identifier becomes "", so the four known
 * keys never yield null.
 */
package app.ad.info.functions;

import android.util.SparseArray;

import app.ad.info.AdMetaData;

import app.bridge.ValueBundle;

import java.util.function.Function;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 7, 7, 14, 66})
public class AdMetaFunction implements Function {

    private static final int SIGN = -99999987;

    private static final int INFO_META_CREATIVE_ID = 267001,
            INFO_META_AD_ID = 267002,
            INFO_META_APP_ID = 267003,
            INFO_META_AD_SOURCE = 267004;

    private final AdMetaData meta;

    public AdMetaFunction(final AdMetaData meta) {
        this.meta = meta;
    }

    public Object call(final SparseArray<Object> s) {

        final ValueBundle b = com.support.function.FunctionUtils.wrap(s).toValueBundle();

        final int sign = b.intValue(SIGN);

        // Each case calls its getter twice, once for the null test and once for the value
        // returned.
        switch (sign) {
            case INFO_META_CREATIVE_ID: {
                // String.valueOf on a String gives the same string, so the result is the
                // identifier itself or "".
                return String.valueOf(meta != null && meta.getCreativeId() != null
                        ? meta.getCreativeId()
                        : "");
            }

            case INFO_META_AD_ID: {
                return String.valueOf(meta != null && meta.getAdId() != null
                        ? meta.getAdId()
                        : "");
            }

            case INFO_META_APP_ID: {
                return String.valueOf(meta != null && meta.getAppId() != null
                        ? meta.getAppId()
                        : "");
            }

            case INFO_META_AD_SOURCE: {
                return String.valueOf(meta != null && meta.getAdSource() != null
                        ? meta.getAdSource()
                        : "");
            }
        }

        // Keys outside 267001 to 267004 give null.
        return null;
    }

    @Override
    public Object apply(final Object o) {
        return call((SparseArray<Object>) o);
    }
}
