package app.appset;

import android.os.IBinder;
import android.os.Parcel;

import x3.c_2;

public final class AppSetServiceProxy extends AppSetServiceBase {
    AppSetServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    /**
     * The request is written before the callback, and the service reads them in that order. The
     * result arrives through the callback, not a return value.
     */
    public final void getAppSetIds(z2.d_2 request, AppSetIdCallback callback) {
        Parcel data = obtainParcel();
        c_2.b(data, request);
        c_2.c(data, callback);
        transact(1, data);
    }
}
