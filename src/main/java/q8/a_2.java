package q8;

import kotlin.text.CharsKt;

/**
 * Stands for kotlin.text.CharsKt__CharJVMKt (kotlin-stdlib): a is checkRadix, b is digitOf.
 */
abstract class a_2 {
    /** Returns radix, or throws IllegalArgumentException when it is outside 2..36. */
    public static int a(int radix) {
        return CharsKt.checkRadix(radix);
    }

    /** The value of ch as a digit in radix, or -1. */
    public static int b(char ch, int radix) {
        return CharsKt.digitOf(ch, radix);
    }
}
