/*
 * Exposes one fixed string resource id, assigned in a static initializer.
 */
package app.res;

public abstract class StringRes {
    public static final int stringId;

    static {
        stringId = 2131952734;
    }
}
