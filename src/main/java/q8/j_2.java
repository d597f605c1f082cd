package q8;

/**
 * Stands for the lower facade parts of kotlin.text.StringsKt (kotlin-stdlib) that k_2 extends; none
 * of their members is called.
 */
abstract class j_2 {
}
