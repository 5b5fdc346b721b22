/*
 * Base for client-side binder proxies. A subclass builds a request with newRequestParcel, writes
 * its arguments, and sends it with transactAndRead, which returns the reply parcel. The descriptor
 * written as the interface token must equal the one the remote StubBase attached, because the stub
 * checks it before handling ordinary transaction codes.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    /**
     * Sends the call synchronously (flags 0). The caller gives up data, which is recycled here in
     * every case, and must recycle the returned reply after reading it.
     */
    protected final Parcel transactAndRead(int code, Parcel data)
            throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows, in this process, an exception that the remote side wrote into the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException re) {
            // On failure the reply is freed here because the caller never receives it.
            reply.recycle();
            throw re;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * Starts every request with the interface token, which the receiving stub checks with
     * enforceInterface.
     */
    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected BinderBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
