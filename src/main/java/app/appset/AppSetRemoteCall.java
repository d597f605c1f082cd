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
     * connectedClient is the connected AppSetGmsClient and completionSource is the task source
     * that the callback settles. The request carries two nulls.
     */
    public final void accept(Object connectedClient, Object completionSource) throws RemoteException {
        BaseGmsClient gmsClient = (AppSetGmsClient) connectedClient;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
        ((AppSetServiceProxy) gmsClient.getService()).getAppSetIds(new com.google.android.gms.appset.zza(null, null), new AppSetIdCallbackImpl(this.client, taskCompletionSource));
    }
}
