package q8;

import kotlin.text.StringsKt;

/**
 * Stands for kotlin.text.StringsKt__StringsKt (kotlin-stdlib). Each (..., int mask, Object marker)
 * method is the default-argument bridge of the kotlin.text function named above it: a set mask bit
 * (1 for the first parameter after the receiver, 2 for the second, 4 for the third) takes that
 * parameter's default.
 */
abstract class m_2 extends l_2 {
    /** CharSequence.indexOf(char, startIndex = 0, ignoreCase = false) */
    public static int k(CharSequence text, char ch, int index, boolean flag, int mask, Object marker) {
        if ((mask & 2) != 0) {
            index = 0;
        }
        if ((mask & 4) != 0) {
            flag = false;
        }
        return StringsKt.indexOf(text, ch, index, flag);
    }

    /** String.substringAfter(delimiter: String, missingDelimiterValue = this) */
    public static String s(String text, String first, String second, int mask, Object marker) {
        if ((mask & 2) != 0) {
            second = text;
        }
        return StringsKt.substringAfter(text, first, second);
    }

    /** String.substringAfterLast(delimiter: Char, missingDelimiterValue = this) */
    public static String u(String text, char ch, String other, int mask, Object marker) {
        if ((mask & 2) != 0) {
            other = text;
        }
        return StringsKt.substringAfterLast(text, ch, other);
    }

    /** String.substringBefore(delimiter: Char, missingDelimiterValue = this) */
    public static String x(String text, char ch, String other, int mask, Object marker) {
        if ((mask & 2) != 0) {
            other = text;
        }
        return StringsKt.substringBefore(text, ch, other);
    }

    /** String.substringBefore(delimiter: String, missingDelimiterValue = this) */
    public static String y(String text, String first, String second, int mask, Object marker) {
        if ((mask & 2) != 0) {
            second = text;
        }
        return StringsKt.substringBefore(text, first, second);
    }

    /** CharSequence.trim() */
    public static CharSequence z(CharSequence text) {
        return StringsKt.trim(text);
    }
}
