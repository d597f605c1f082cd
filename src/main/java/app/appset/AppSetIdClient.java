package app.appset;

import android.content.Context;

import i3.h_2;
import x3.l_2;

public final class AppSetIdClient implements z2.b_2 {
    private final z2.b_2 primary;
    private final z2.b_2 fallback;

    public AppSetIdClient(Context context) {
        h_2 availability = h_2.f();
        this.primary = new AppSetClient(context, availability);
        this.fallback = l_2.d(context);
    }

    public final k4.i_2 a() {
        // Falls back to the local client when the service cannot answer; internal errors and timeouts become plain failures.
        return this.primary.a().j((k4.i_2 task) -> {
            // Tasks where p() or n() is true pass through unchanged, as do failures that are not
            // j3.b_2.
            if (!task.p() && !task.n()) {
                Exception e = task.k();
                if (e instanceof j3.b_2) {
                    int statusCode = ((j3.b_2) e).b();
                    // Codes 43001-43003 and 17 switch to the fallback. Codes 43000 and 15 get
                    // fixed messages, and any other code keeps the original failure.
                    if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                        if (statusCode == 43000) {
                            task = k4.l_2.d(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                        } else if (statusCode == 15) {
                            return k4.l_2.d(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        task = this.fallback.a();
                    }
                }
            }
            return task;
        });
    }
}
