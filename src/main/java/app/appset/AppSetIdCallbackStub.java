package app.appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import x3.b_2;
import x3.c_2;

public abstract class AppSetIdCallbackStub extends b_2 implements AppSetIdCallback {
    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    /**
     * Only transaction code 1 is handled. The Status must be read before the info, matching the
     * order the sender wrote them.
     */
    protected final boolean a(int code, Parcel from, Parcel to, int flags) {
        if (code != 1) {
            return false;
        }
        onResult((Status) c_2.a(from, Status.CREATOR), (z2.f_2) c_2.a(from, z2.f_2.CREATOR));
        return true;
    }
}
