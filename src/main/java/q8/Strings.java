package q8;

import kotlin.text.StringsKt;

/**
 * Stands for kotlin.text.StringsKt__StringsKt (kotlin-stdlib). Each (..., int mask, Object marker)
 * method is the default-argument bridge of the kotlin.text function named above it: a set mask bit
 * (1 for the first parameter after the receiver, 2 for the second, 4 for the third) takes that
 * parameter's default.
 */
abstract class Strings extends StringsJvm {
    /** CharSequence.indexOf(char, startIndex = 0, ignoreCase = false) */
    public static int indexOf$default(CharSequence text, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, ch, startIndex, ignoreCase);
    }

    /** String.substringAfter(delimiter: String, missingDelimiterValue = this) */
    public static String substringAfter$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringAfter(text, delimiter, missingDelimiterValue);
    }

    /** String.substringAfterLast(delimiter: Char, missingDelimiterValue = this) */
    public static String substringAfterLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringAfterLast(text, delimiter, missingDelimiterValue);
    }

    /** String.substringBefore(delimiter: Char, missingDelimiterValue = this) */
    public static String substringBefore$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringBefore(text, delimiter, missingDelimiterValue);
    }

    /** String.substringBefore(delimiter: String, missingDelimiterValue = this) */
    public static String substringBefore$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringBefore(text, delimiter, missingDelimiterValue);
    }

    /** CharSequence.trim() */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
