package io.weldaria.softpos.reader.obf.cipher

/**
 * Cursor of a hidden-string decoder (position, current and previous char, count).
 */
internal class CheckDeviceCallback {
    var position: Int = 0
    var current: Char = '\u0000'
    var previous: Char = '\u0000'
    var count: Int = 0
}
