/*
 * Pairs title and action text; the empty companion object can host companion extension functions.
 */
package io.weldaria.softpos.reader.obf.pin

internal data class PinTexts(val title: String, val action: String) {
    companion object
}
