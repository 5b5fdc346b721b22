/*
 * A Handler bound to the given Looper, with an optional Callback and no behavior of its own.
 */
package app.ipc;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

}
