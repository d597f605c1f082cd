/*
 * Exposes one fixed layout resource id, assigned in a static initializer.
 */
package app.res;

public abstract class LayoutRes {

    public static final int layoutId;

    static {
        layoutId = 2130968911;
    }

}
