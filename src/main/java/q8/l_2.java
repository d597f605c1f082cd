package q8;

abstract class l_2 extends k_2 {
    public static final boolean c(String text, int offset, String other, int otherOffset, int length, boolean ignoreCase) {
        k8.g_2.e(text, "<this>");
        k8.g_2.e(other, "other");
        // When ignoreCase is false, the plain regionMatches overload is used. Both overloads
        // return false when a region runs past the end of either string.
        return !ignoreCase ? text.regionMatches(offset, other, otherOffset, length) : text.regionMatches(ignoreCase, offset, other, otherOffset, length);
    }

    public static final boolean d(String text, String prefix, boolean ignoreCase) {
        k8.g_2.e(text, "<this>");
        k8.g_2.e(prefix, "prefix");
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        // The prefix is compared over its full length from offset 0. A prefix longer than text
        // gives false.
        return c(text, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    public static boolean e(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        // When bit 2 of mask is set, the passed ignoreCase is discarded and matching is
        // case-sensitive.
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return d(text, prefix, ignoreCase);
    }
}
