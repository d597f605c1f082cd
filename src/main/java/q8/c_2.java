package q8;

/**
 * These static entry points forward each call to k_2, l_2 or m_2 with the arguments unchanged.
 */
public abstract class c_2 extends o_2 {
    /**
     * Parses in base 10. It returns null instead of throwing for empty, sign-only, non-digit or
     * out-of-range text.
     */
    public static Long a(String text) {
        return k_2.a(text);
    }

    public static boolean e(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return l_2.e(text, prefix, ignoreCase, mask, marker);
    }

    public static int k(CharSequence text, char ch, int index, boolean flag, int mask, Object marker) {
        return m_2.k(text, ch, index, flag, mask, marker);
    }

    public static String s(String text, String first, String second, int mask, Object marker) {
        return m_2.s(text, first, second, mask, marker);
    }

    public static String u(String text, char ch, String other, int mask, Object marker) {
        return m_2.u(text, ch, other, mask, marker);
    }

    public static String x(String text, char ch, String other, int mask, Object marker) {
        return m_2.x(text, ch, other, mask, marker);
    }

    public static String y(String text, String first, String second, int mask, Object marker) {
        return m_2.y(text, first, second, mask, marker);
    }

    public static CharSequence z(CharSequence text) {
        return m_2.z(text);
    }
}
