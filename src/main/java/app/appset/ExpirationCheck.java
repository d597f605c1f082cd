package app.appset;

import q3.h_2;
import x3.i_2;
import x3.l_2;

final class ExpirationCheck implements Runnable {
    final l_2 appSetIdClient;

    ExpirationCheck(l_2 appSetIdClient, i_2 unused) {
        this.appSetIdClient = appSetIdClient;
    }

    public final void run() {
        long expirationTimeNanos = this.appSetIdClient.b();
        // A value of -1 skips the check. Only a time strictly past the stored value triggers the
        // l_2.f call.
        if (expirationTimeNanos != -1) {
            long currentTimeNanos = h_2.d().a();
            if (currentTimeNanos > expirationTimeNanos) {
                l_2.f(l_2.c(this.appSetIdClient));
            }
        }
    }
}
