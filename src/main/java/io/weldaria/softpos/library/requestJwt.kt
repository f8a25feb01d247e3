/*
 * Renders a byte as signed decimal text, so 0xFF gives "-1".
 */
package io.weldaria.softpos.library

object requestJwt : (Byte) -> CharSequence {
    override fun invoke(it: Byte): String = "$it"
}
