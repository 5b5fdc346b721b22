/*
 * Lets a caller ask a ViewFactory for a view through a keyed SparseArray message. Only key 266013
 * is answered: slot 0 is adapted into a RemoteCallBridge request, and the factory's view, possibly
 * null, is returned.
 */
package app.ad.info.functions;

import android.util.SparseArray;

import app.ad.info.ViewFactory;
import app.ad.info.bridge.RemoteCallBridge;

import app.bridge.ValueBundle;

import app.ad.video.params.BridgeParamFunction;

import java.util.function.Function;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 7, 7, 14, 3})
public class ViewFactoryFunction implements Function {

    private static final int SIGN = -99999987;

    private static final int INFO_CONTAINER_CREATE_VIEW = 266013;

    private final ViewFactory container;

    public ViewFactoryFunction(final ViewFactory vf) {
        this.container = vf;
    }

    public Object call(final SparseArray<Object> s) {

        // This is the case AdInfoFunction produces for an ad with no container.
        if (container == null)
            return null;

        final ValueBundle b = com.support.function.FunctionUtils.wrap(s).toValueBundle();

        final int sign = b.intValue(SIGN);

        // Any other key gives null without touching the factory.
        if (sign != INFO_CONTAINER_CREATE_VIEW) {
            return null;
        }

        // Slot 0 is passed through BridgeParamFunction.wrap and wrapped as the request handed to createView.
        final RemoteCallBridge request = new RemoteCallBridge(
                BridgeParamFunction.wrap(b.objectValue(0, Object.class))
        );

        // Building the RemoteCallBridge above has already called the wrapped function once, before
        // createView runs.
        return container.createView(request);
    }

    @Override
    public Object apply(final Object o) {
        return call((SparseArray<Object>) o);
    }
}
