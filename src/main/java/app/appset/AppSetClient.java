package app.appset;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import i3.h_2;

public final class AppSetClient extends j3.d_2 implements z2.b_2 {
    private static final j3.a_2.g_2 CLIENT_KEY = new j3.a_2.g_2();
    private static final j3.a_2.a_3 FACTORY = new ClientBuilder();
    private static final j3.a_2 API = new j3.a_2("AppSet.API", FACTORY, CLIENT_KEY);
    private final Context context;
    private final h_2 availability;

    AppSetClient(Context context, h_2 availability) {
        super(context, API, j3.a_2.d_2.d, j3.d_2.a_2.c);
        this.context = context;
        this.availability = availability;
    }

    public final k4.i_2 a() {
        // The remote call runs only when the availability check with 212800000 returns 0.
        if (this.availability.h(this.context, 212800000) == 0) {
            return g(com.google.android.gms.common.api.internal.d_2.a().d(z2.h_2.a).b(new AppSetRemoteCall(this)).c(false).e(27601).a());
        }
        // Status 17 is one of the codes AppSetIdClient answers by switching to its fallback.
        return k4.l_2.d(new j3.b_2(new Status(17)));
    }
}
