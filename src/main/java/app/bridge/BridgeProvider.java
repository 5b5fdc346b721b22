/*
 * Declares set-up from a Context and a ValueBundle, a flag reporting whether set-up succeeded, and
 * access to a LoaderFactory.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.N)
public interface BridgeProvider{

    boolean isInitSuccess();
    void init(Context context,ValueBundle arg);
    LoaderFactory getManager();
}
