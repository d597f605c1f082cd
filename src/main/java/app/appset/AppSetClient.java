/*
 * Reaches the remote App Set ID service through a Google Play services GoogleApi. One static Api,
 * built from the ClientBuilder factory and a client key, names the service for every instance.
 * getAppSetIdInfo first checks that the services are available and then schedules a read call. The
 * AppSetRemoteCall in that read call sends the request over the binder and completes the task
 * through the callback. When the check fails, the method returns an already-failed task instead.
 */
package app.appset;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.zze;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppSetClient extends GoogleApi<Api.ApiOptions.NoOptions> implements AppSetIdClient {
    /**
     * Ties the Api to AppSetGmsClient instances; it is static, so all AppSetClient objects share
     * it.
     */
    private static final Api.ClientKey<AppSetGmsClient> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder FACTORY = new ClientBuilder();
    private static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppSet.API", FACTORY, CLIENT_KEY);
    private final Context context;
    private final GoogleApiAvailabilityLight availability;

    AppSetClient(Context context, GoogleApiAvailabilityLight availability) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        this.context = context;
        this.availability = availability;
    }

    public final Task getAppSetIdInfo() {
        // The remote call runs only when the availability check with 212800000 returns SUCCESS.
        if (this.availability.isGooglePlayServicesAvailable(this.context, 212800000) == ConnectionResult.SUCCESS) {
            // doRead schedules the call, and AppSetRemoteCall receives the connected client and
            // the task source when it runs.
            return doRead(TaskApiCall.builder().setFeatures(zze.zza).run(new AppSetRemoteCall(this)).setAutoResolveMissingFeatures(false).setMethodKey(27601).build());
        }
        // API_NOT_CONNECTED (17) is one of the codes AppSetIdClient answers by switching to its
        // fallback.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
