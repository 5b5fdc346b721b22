/*
 * Exposes an AdInfo2 to callers that speak in SparseArray messages. The int at key -99999987
 * selects a getter, and its result is returned, boxed if primitive. The container and metadata
 * come back wrapped in ViewFactoryFunction and AdMetaFunction, so nested objects are reached with
 * the same keyed protocol.
 */
package app.ad.info.functions;

import android.util.SparseArray;

import app.ad.info.AdInfo2;

import app.bridge.ValueBundle;

import java.util.function.Function;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 7, 7, 14, 7})
public class AdInfoFunction implements Function {

    private static final int SIGN = -99999987;

    // 266001 to 266012 read scalar fields and 266101 to 266104 read the tag, type, container and
    // metadata; 8260031 returns the AdInfo2 object itself.
    private static final int INFO_INSTANCE = 8260031,
            INFO_CLICKABLE = 266001,
            INFO_INTERACTIVE = 266002,
            INFO_MUTED = 266003,
            INFO_DURATION = 266004,
            INFO_LOOPING = 266005,
            INFO_EXTRAS = 266006,
            INFO_READY = 266007,
            INFO_TITLE = 266008,
            INFO_SKIPPABLE = 266009,
            INFO_WIDTH = 266010,
            INFO_HEIGHT = 266011,
            INFO_DESCRIPTION = 266012,
            INFO_CONTAINER = 266101,
            INFO_META = 266102,
            INFO_TAG = 266103,
            INFO_TYPE = 266104;

    private final AdInfo2 info;

    public AdInfoFunction(final AdInfo2 info) {
        this.info = info;
    }

    public Object call(final SparseArray<Object> s) {

        // A null info gives null for every key.
        if (info == null)
            return null;

        final ValueBundle b = com.support.function.FunctionUtils.wrap(s).toValueBundle();

        final int sign = b.intValue(SIGN);

        switch (sign) {
            case INFO_INSTANCE:
                return info;
            case INFO_TYPE:
                // Primitive results are autoboxed; a default-built width, for example, comes back
                // as Float 80.0.
                return info.getType();
            case INFO_TITLE:
                return info.getTitle();
            case INFO_DESCRIPTION:
                return info.getDescription();
            case INFO_WIDTH:
                return info.getWidth();
            case INFO_HEIGHT:
                return info.getHeight();
            case INFO_READY:
                return info.isReady();
            case INFO_INTERACTIVE:
                return info.isInteractive();
            case INFO_MUTED:
                return info.isMuted();
            case INFO_LOOPING:
                return info.isLooping();
            case INFO_SKIPPABLE:
                return info.isSkippable();
            case INFO_CLICKABLE:
                return info.isClickable();
            case INFO_DURATION:
                return info.getDuration();
            case INFO_TAG:
                return info.getTag();
            case INFO_CONTAINER:
                // A wrapper is returned even when getContainer() is null; that wrapper then
                // answers null to every message.
                return new ViewFactoryFunction(info.getContainer());
            case INFO_META:
                // Likewise, a null meta still gets a wrapper, and that wrapper answers "" for each
                // of its four keys.
                return new AdMetaFunction(info.getMeta());
            case INFO_EXTRAS:
                // Returns the live extras map, not a copy.
                return info.getExtras();
        }

        // Unknown keys give null, the same result as a getter that returns null, so the two cases
        // cannot be told apart here.
        return null;
    }

    @Override
    public Object apply(final Object o) {
        return call((SparseArray<Object>) o);
    }
}
