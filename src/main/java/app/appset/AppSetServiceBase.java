/*
 * Base for the binder proxy to the App Set service. A subclass gets a request parcel from
 * obtainParcel, which already holds the interface token, and writes its arguments into it. It then
 * hands the parcel to transact, which sends it, rethrows any exception the remote side wrote into
 * the reply, and recycles both parcels.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AppSetServiceBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AppSetServiceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    protected final void transact(int code, Parcel request) {
        Parcel response;
        try {
            response = Parcel.obtain();
            try {
                this.binder.transact(1, request, response, 0);
                response.readException();
            } finally {
                request.recycle();
                response.recycle();
            }
        } catch (Throwable th) {
            // Checked throwables, such as a RemoteException from the binder call, pass out here
            // without a throws clause.
            throw rethrowUnchecked(th);
        }
    }

    protected final Parcel obtainParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
