/*
 * Creates a RemoteLoader for a Context and exposes the factory's own ValueBundle.
 */
package app.bridge;

import android.content.Context;

public interface LoaderFactory {
    RemoteLoader createLoader(Context context);
    ValueBundle values();
}
