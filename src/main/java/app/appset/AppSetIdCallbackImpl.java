package app.appset;

import com.google.android.gms.common.api.Status;

final class AppSetIdCallbackImpl extends AppSetIdCallbackStub {
    final k4.j_2 taskCompletionSource;

    AppSetIdCallbackImpl(AppSetClient appSetClient, k4.j_2 taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    public final void onResult(Status status, z2.f_2 appSetIdInfo) {
        // Null info produces a null result. Otherwise its f() and e() values go into a new z2.c_2
        // together with the status.
        k3.m_2.a(status, appSetIdInfo != null ? new z2.c_2(appSetIdInfo.f(), appSetIdInfo.e()) : null, this.taskCompletionSource);
    }
}
