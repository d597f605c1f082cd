package k8;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stands for kotlin.jvm.internal.Intrinsics (kotlin-stdlib): e is checkNotNullParameter, f is
 * compare(int, int).
 */
public class g_2 {
    /** Throws NullPointerException naming paramName when value is null. */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Negative, zero or positive as a is below, equal to or above b. */
    public static int f(int a, int b) {
        return Intrinsics.compare(a, b);
    }
}
