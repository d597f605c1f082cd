package app.appset;

import android.content.Context;
import android.os.Looper;

import k3.h_2;
import x3.d_2;

final class ClientBuilder extends j3.a_2.a_3 {
    /**
     * The obj argument is ignored. The d_2 client is built from the given looper, settings and
     * listeners.
     */
    public final j3.a_2.f_2 b(Context context, Looper looper, l3.d_2 clientSettings, Object obj, k3.c_2 connectionCallbacks, h_2 connectionFailedListener) {
        return new d_2(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
