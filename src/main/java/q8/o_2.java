package q8;

/**
 * Stands for kotlin.text.StringsKt___StringsKt (kotlin-stdlib), the facade part between m_2 and c_2;
 * none of its own members is called.
 */
abstract class o_2 extends m_2 {
}
