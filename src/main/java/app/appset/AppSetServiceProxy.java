/*
 * Client-side proxy for the App Set service. getAppSetIds writes the request and then the callback
 * into a token-prefixed parcel and sends it as transaction 1.
 */
package app.appset;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.appset.zzc;

public final class AppSetServiceProxy extends AppSetServiceBase {
    AppSetServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void getAppSetIds(com.google.android.gms.appset.zza request, AppSetIdCallback callback) {
        Parcel data = obtainParcel();
        zzc.zzb(data, request);
        zzc.zzc(data, callback);
        transact(1, data);
    }
}
