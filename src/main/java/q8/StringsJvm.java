/*
 * Case-aware prefix and region tests that check both strings for null, then delegate to
 * java.lang.String.
 */
package q8;

import kotlin.jvm.internal.Intrinsics;

/** String.regionMatches and String.startsWith of kotlin.text.StringsKt__StringsJVMKt (kotlin-stdlib). */
abstract class StringsJvm extends StringNumberConversions {
    public static final boolean regionMatches(String text, int offset, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        // Without ignoreCase the four-argument overload compares chars exactly.
        return !ignoreCase ? text.regionMatches(offset, other, otherOffset, length) : text.regionMatches(ignoreCase, offset, other, otherOffset, length);
    }

    public static final boolean startsWith(String text, String prefix, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        // Compares prefix.length() chars from index 0, ignoring case: "Hello" with "he" gives
        // true, and a prefix longer than text gives false.
        return regionMatches(text, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    public static boolean startsWith$default(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        // Bit 2 forces case-sensitive matching, so startsWith$default("Abc", "a", true, 2, null)
        // returns false.
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return startsWith(text, prefix, ignoreCase);
    }
}
