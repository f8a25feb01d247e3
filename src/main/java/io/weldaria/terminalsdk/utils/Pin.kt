/*
 * Pairs a pattern string with a pins string as value-equal data.
 */
package io.weldaria.terminalsdk.utils

data class Pin(
    val pattern: String, val pins: String
)
