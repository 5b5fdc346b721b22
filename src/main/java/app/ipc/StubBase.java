/*
 * Base for the service side of a binder interface. The constructor attaches this object under a
 * descriptor, so that in the same process queryLocalInterface returns it directly. onTransact is
 * final: it checks the token, then hands the call to handleTransaction. Subclasses override that
 * method to decode their codes.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class StubBase extends Binder implements IInterface {

    protected StubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel result,
                                    int flags) throws RemoteException {
        // Codes above 16777215 first go to Binder's own handling, and only reach
        // handleTransaction, with no token check, if Binder declines them.
        if (code > 16777215) {
            boolean handled = super.onTransact(code, parcel, result, flags);
            if (handled) {
                return true;
            }
        } else {
            // For ordinary codes the caller's token must match this descriptor; enforceInterface
            // throws SecurityException otherwise.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return handleTransaction(code, parcel, result, flags);
    }

    /**
     * By default no code is handled, so the transaction reports false to the caller.
     */
    protected boolean handleTransaction(int code, Parcel parcel,
            Parcel result, int flags) throws RemoteException {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

}
