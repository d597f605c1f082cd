package app.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppSetIdClient implements com.google.android.gms.appset.AppSetIdClient {
    private final com.google.android.gms.appset.AppSetIdClient primary;
    private final com.google.android.gms.appset.AppSetIdClient fallback;

    public AppSetIdClient(Context context) {
        GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
        this.primary = new AppSetClient(context, availability);
        this.fallback = AppSet.getClient(context);
    }

    public final Task getAppSetIdInfo() {
        // Falls back to the local client when the service cannot answer; internal errors and timeouts become plain failures.
        return this.primary.getAppSetIdInfo().continueWithTask((Task<AppSetIdInfo> task) -> {
            // Successful or cancelled tasks pass through unchanged, as do failures that are not
            // ApiException.
            if (!task.isSuccessful() && !task.isCanceled()) {
                Exception e = task.getException();
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    // Codes 43001-43003 and API_NOT_CONNECTED switch to the fallback. Codes 43000
                    // and TIMEOUT get fixed messages, and any other code keeps the original failure.
                    if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != CommonStatusCodes.API_NOT_CONNECTED) {
                        if (statusCode == 43000) {
                            task = Tasks.forException(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                        } else if (statusCode == CommonStatusCodes.TIMEOUT) {
                            return Tasks.forException(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        task = this.fallback.getAppSetIdInfo();
                    }
                }
            }
            return task;
        });
    }
}
