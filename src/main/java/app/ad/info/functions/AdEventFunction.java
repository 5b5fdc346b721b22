/*
 * Adapts an AdEventListener to a Function over SparseArray messages. The int at key -99999987
 * selects an event, indexed slots 0 to 3 carry its arguments, and these are forwarded to the
 * matching listener method. The result is null in every case; the work is the listener call.
 */
package app.ad.info.functions;

import android.util.SparseArray;
import android.view.View;

import app.ad.info.AdEventListener;

import app.bridge.ValueBundle;

import java.util.function.Function;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 7, 7, 14, 83})
public class AdEventFunction implements Function {

    // Key under which each message carries its event code.
    private static final int SIGN = -99999987;

    private static final int INFO_EVENT_ON_RENDER_SUCCESS = 142101,
            INFO_EVENT_ON_RENDER_FAIL = 142102,
            INFO_EVENT_ON_AD_CLICK = 142103,
            INFO_EVENT_ON_AD_SHOW = 142104;

    private final AdEventListener listener;

    public AdEventFunction(final AdEventListener listener) {
        this.listener = listener;
    }

    // A null listener returns null before the message is read. Codes outside the four events match
    // no case and are ignored.
    public Object call(final SparseArray<Object> s) {
        if (listener == null)
            return null;


        final ValueBundle b = com.support.function.FunctionUtils.wrap(s).toValueBundle();
        final int sign = b.intValue(SIGN);

        switch (sign) {
            // Slots: 0 is the rendered View, 1 and 2 are width and height as floats, 3 is the
            // interactive flag. For example {-99999987: 142101, 0: view, 1: 320f, 2: 50f, 3:
            // false} calls onRenderSuccess(view, 320, 50, false).
            case INFO_EVENT_ON_RENDER_SUCCESS: {
                final View view = b.objectValue(0, View.class);
                final float width = b.floatValue(1);
                final float height = b.floatValue(2);
                final boolean interactive = b.booleanValue(3);

                listener.onRenderSuccess(view, width, height, interactive);
                break;
            }

            // Slots: 0 is the View, 1 the failure message and 2 the error code.
            case INFO_EVENT_ON_RENDER_FAIL: {
                final View view = b.objectValue(0, View.class);
                final String message = b.stringValue(1);
                final int code = b.intValue(2);

                listener.onRenderFail(view, message, code);
                break;
            }

            // Show and click carry no arguments; only the code is read.
            case INFO_EVENT_ON_AD_SHOW: {
                listener.onAdShow();
                break;
            }

            case INFO_EVENT_ON_AD_CLICK: {
                listener.onAdClick();
                break;
            }
        }

        return null;
    }

    @Override
    public Object apply(final Object o) {
        // Input that is not a SparseArray fails the cast with ClassCastException.
        return call((SparseArray<Object>) o);
    }
}
