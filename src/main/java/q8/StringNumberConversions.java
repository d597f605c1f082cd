/*
 * Parses a string as a signed whole number in a given radix, returning a Long, or null on
 * malformed or out-of-range input instead of throwing. An optional leading '-' or '+' is accepted.
 */
package q8;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

/** String.toLongOrNull of kotlin.text.StringsKt__StringNumberConversionsKt (kotlin-stdlib). */
abstract class StringNumberConversions {
    public static Long toLongOrNull(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        return toLongOrNull(text, 10);
    }

    public static final Long toLongOrNull(String text, int radix) {
        boolean negative;
        Intrinsics.checkNotNullParameter(text, "<this>");
        CharsKt.checkRadix(radix);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char firstChar = text.charAt(0);
        int comparison = Intrinsics.compare(firstChar, '0');
        long limit = -Long.MAX_VALUE;
        // A first char at or above '0' is taken as a digit and checked in the loop; a lone
        // character below '0', or a first char below '0' other than '-' or '+', gives null.
        if (comparison >= 0) {
            negative = false;
        } else {
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                negative = true;
                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                if (firstChar != '+') {
                    return null;
                }
                negative = false;
                index = 1;
            }
        }
        long limitBeforeMul = -256204778801521550L;
        long result = 0;
        // Accumulates negatively so that Long.MIN_VALUE can be represented
        while (index < length) {
            int digit = CharsKt.digitOf(text.charAt(index), radix);
            if (digit < 0) {
                return null;
            }
            // The starting bound is only a first check. The first time result goes below it, it is
            // replaced by limit / radix for the actual sign and radix; going below that, or below
            // an already replaced bound, gives null.
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / radix;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long product = result * radix;
            // Subtracting the digit must not pass limit. For example, "-12" takes result through
            // 0, -1, -12 and returns -12, while "12" gives the same result negated to 12.
            if (product < limit + digit) {
                return null;
            }
            result = product - digit;
            index++;
        }
        return negative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
