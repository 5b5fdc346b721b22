/*
 * The client side of ObjectWrapper over a binder, sending the same descriptor that Stub attaches.
 */
package app.wrapper;

import android.os.IBinder;

import app.ipc.BinderBase;

public final class ObjectWrapperProxy extends BinderBase implements ObjectWrapper{
    /**
     * Package-private, so instances come only from Stub.asInterface.
     */
    ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
