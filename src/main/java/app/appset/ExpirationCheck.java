package app.appset;

import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.appset.zzi;
import com.google.android.gms.internal.appset.zzl;

import java.lang.reflect.Method;

final class ExpirationCheck implements Runnable {
    final zzl appSetIdClient;

    ExpirationCheck(zzl appSetIdClient, zzi unused) {
        this.appSetIdClient = appSetIdClient;
    }

    public final void run() {
        long expirationTimeNanos = (Long) call("zza", this.appSetIdClient);
        // A value of -1 skips the check. Only a time strictly past the stored value triggers the
        // zzl.zze call.
        if (expirationTimeNanos != -1) {
            long currentTimeNanos = DefaultClock.getInstance().currentTimeMillis();
            if (currentTimeNanos > expirationTimeNanos) {
                call("zze", null, call("zzb", null, this.appSetIdClient));
            }
        }
    }

    /**
     * Calls zzl's method of that name (zza, zzb and zze are each declared once), which is not
     * public, by reflection.
     */
    private static Object call(String name, Object target, Object... args) {
        try {
            for (Method method : zzl.class.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
