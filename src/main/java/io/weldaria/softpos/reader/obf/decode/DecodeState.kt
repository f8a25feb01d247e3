package io.weldaria.softpos.reader.obf.decode

/**
 * Cursor of a hidden-string decoder (left, middle, right).
 */
internal class DecodeState {
    var left: Int = 0
    var middle: Int = 0
    var right: Int = 0
}
