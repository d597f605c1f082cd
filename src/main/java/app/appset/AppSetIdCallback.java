/*
 * Binder callback that receives the status and the id info of one App Set ID request.
 */
package app.appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    public abstract void onResult(Status status, com.google.android.gms.appset.zzc appSetIdInfo);
}
