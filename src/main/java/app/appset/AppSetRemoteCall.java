package app.appset;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppSetRemoteCall implements RemoteCall {
    public final AppSetClient client;

    public AppSetRemoteCall(AppSetClient client) {
        this.client = client;
    }

    /**
     * obj is the connected AppSetGmsClient and obj2 is the completion source that the callback settles.
     * The request carries two nulls.
     */
    public final void accept(Object obj, Object obj2) throws RemoteException {
        AppSetClient appSetClient = this.client;
        BaseGmsClient gmsClient = (AppSetGmsClient) obj;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        ((AppSetServiceProxy) gmsClient.getService()).getAppSetIds(new com.google.android.gms.appset.zza(null, null), new AppSetIdCallbackImpl(appSetClient, taskCompletionSource));
    }
}
