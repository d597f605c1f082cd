/*
 * Decodes incoming binder transactions for the App Set ID callback. Code 1 carries a Status
 * followed by the id info; both are unparcelled in that order and passed to onResult. Any other
 * code is declined by returning false.
 */
package app.appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.internal.appset.zzb;
import com.google.android.gms.internal.appset.zzc;

public abstract class AppSetIdCallbackStub extends zzb implements AppSetIdCallback {
    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    protected final boolean zza(int code, Parcel from, Parcel to, int flags) {
        if (code != 1) {
            return false;
        }
        onResult((Status) zzc.zza(from, Status.CREATOR), (com.google.android.gms.appset.zzc) zzc.zza(from, com.google.android.gms.appset.zzc.CREATOR));
        return true;
    }
}
