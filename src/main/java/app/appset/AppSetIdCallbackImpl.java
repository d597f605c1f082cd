package app.appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AppSetIdCallbackImpl extends AppSetIdCallbackStub {
    final TaskCompletionSource taskCompletionSource;

    AppSetIdCallbackImpl(AppSetClient appSetClient, TaskCompletionSource taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    public final void onResult(Status status, com.google.android.gms.appset.zzc appSetIdInfo) {
        // Null info produces a null result. Otherwise its id and scope go into a new AppSetIdInfo
        // together with the status.
        TaskUtil.setResultOrApiException(status, appSetIdInfo != null ? new AppSetIdInfo(appSetIdInfo.zzb(), appSetIdInfo.zza()) : null, this.taskCompletionSource);
    }
}
