/*
 * A Binder that registers itself as its own local interface under the given descriptor and passes
 * incoming transaction codes to dispatchTransaction. By default that method handles nothing.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes up to 0xFFFFFF must carry the matching interface token, and enforceInterface
        // throws on a mismatch before dispatch. Larger codes go to Binder's own handling first and
        // reach dispatch only if it declines them; the data parcel is never passed on.
        if (code <= 0xFFFFFF) {
            data.enforceInterface(getInterfaceDescriptor());
        } else {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        return dispatchTransaction(code, reply);
    }

    public boolean dispatchTransaction(int code, Parcel reply) {
        return false;
    }
}
