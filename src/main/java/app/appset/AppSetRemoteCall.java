package app.appset;

import x3.d_2;

public final class AppSetRemoteCall implements k3.i_2 {
    public final AppSetClient client;

    public AppSetRemoteCall(AppSetClient client) {
        this.client = client;
    }

    /**
     * obj is the connected d_2 client and obj2 is the completion source that the callback settles.
     * The request carries two nulls.
     */
    public final void a(Object obj, Object obj2) {
        AppSetClient appSetClient = this.client;
        l3.c_2 gmsClient = (d_2) obj;
        k4.j_2 taskCompletionSource = (k4.j_2) obj2;
        ((AppSetServiceProxy) gmsClient.D()).getAppSetIds(new z2.d_2(null, null), new AppSetIdCallbackImpl(appSetClient, taskCompletionSource));
    }
}
