/*
 * A binder interface with a fixed descriptor. Stub is the service-side base; asInterface turns a
 * binder into an ObjectWrapper. For a binder from the same process it returns the stub attached
 * there, and for any other binder it returns an ObjectWrapperProxy. All three places use the same
 * descriptor string, so they must be changed together.
 */
package app.wrapper;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

import app.ipc.StubBase;

public interface ObjectWrapper extends IInterface {
    public abstract static class Stub extends StubBase implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        @NonNull
        public static ObjectWrapper asInterface(@NonNull IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder
                    .queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // This is true only when the binder is a local Stub, since StubBase attached it under
            // this descriptor; the object is then used directly without parceling.
            if (localInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) localInterface;
            }
            // Any other binder, such as one from another process, is wrapped in a proxy.
            return new ObjectWrapperProxy(binder);
        }
    }

}
