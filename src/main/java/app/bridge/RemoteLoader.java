/*
 * Runs a command with a ValueBundle argument and reports through an EventListener passed as the
 * callback.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.N)
public interface RemoteLoader {
    void load(int cmd,ValueBundle arg,EventListener callBack);
}
