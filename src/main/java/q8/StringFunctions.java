/*
 * Each method adds nothing of its own and returns exactly what its target returns, including any
 * exception the target throws. Because the class extends Strings, the members of Strings can also
 * be reached through this class.
 */
package q8;

/**
 * The facade of kotlin.text.StringsKt: these static entry points forward each call to
 * StringNumberConversions, StringsJvm or Strings with the arguments unchanged.
 */
public abstract class StringFunctions extends Strings {
    /**
     * Parses in base 10. It returns null instead of throwing for empty, sign-only, non-digit or
     * out-of-range text.
     */
    public static Long toLongOrNull(String text) {
        // Example: "+42" gives 42, while "-" (a sign with nothing after it) and "4x" (a non-digit)
        // give null.
        return StringNumberConversions.toLongOrNull(text);
    }

    /**
     * In the $default variants, mask marks which trailing arguments the caller left out, so the
     * target uses their defaults. marker is the unused last slot of that calling convention.
     */
    public static boolean startsWith$default(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.startsWith$default(text, prefix, ignoreCase, mask, marker);
    }

    public static int indexOf$default(CharSequence text, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return Strings.indexOf$default(text, ch, startIndex, ignoreCase, mask, marker);
    }

    /**
     * When the delimiter is absent, missingDelimiterValue is returned, and by default that is the
     * whole text.
     */
    public static String substringAfter$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return Strings.substringAfter$default(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringAfterLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return Strings.substringAfterLast$default(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringBefore$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return Strings.substringBefore$default(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * This overload takes a String delimiter, while the one above takes a char.
     */
    public static String substringBefore$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return Strings.substringBefore$default(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Returns a CharSequence, so a caller that needs a String must convert it.
     */
    public static CharSequence trim(CharSequence text) {
        return Strings.trim(text);
    }
}
