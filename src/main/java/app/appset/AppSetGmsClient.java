/*
 * Binds to the Play services app set service and gives GmsClient a typed proxy over the binder it
 * gets back. The overrides are hooks that GmsClient reads while connecting: the action to start,
 * the descriptor, the minimum APK version, dynamic lookup, telemetry and the feature list.
 */
package app.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.appset.zze;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The connection to the app set service that ClientBuilder builds. Its service interface is an
 * AppSetServiceProxy, which AppSetRemoteCall calls.
 */
final class AppSetGmsClient extends GmsClient<AppSetServiceProxy> {
    /**
     * This string is used both for the local lookup and by getServiceDescriptor, so the two always
     * agree.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.appset.internal.IAppSetService";

    AppSetGmsClient(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 300, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    public final int getMinApkVersion() {
        return 212800000;
    }

    protected final AppSetServiceProxy createServiceInterface(IBinder binder) {
        // A null binder yields no interface rather than a proxy around nothing.
        if (binder == null) {
            return null;
        }
        // If the binder's local interface is already an AppSetServiceProxy, that object is used
        // directly. In any other case the binder is wrapped in a new proxy.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof AppSetServiceProxy ? (AppSetServiceProxy) local : new AppSetServiceProxy(binder);
    }

    protected final String getServiceDescriptor() {
        return DESCRIPTOR;
    }

    protected final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    protected final boolean getUseDynamicLookup() {
        return true;
    }

    public final boolean usesClientTelemetry() {
        return true;
    }

    public final Feature[] getApiFeatures() {
        return zze.zzb;
    }
}
