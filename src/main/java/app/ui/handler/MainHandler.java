/*
 * A final Handler bound to the looper passed in, with no behavior of its own.
 */
package app.ui.handler;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {
    public MainHandler(Looper looper){
        super(looper);
    }
}
