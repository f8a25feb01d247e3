/*
 * Renders a byte as two lowercase hex digits, so -1 gives "ff".
 */
package io.weldaria.softpos.library

object translate : (Byte) -> CharSequence {
    override fun invoke(it: Byte): String = "%02x".format(it)
}
