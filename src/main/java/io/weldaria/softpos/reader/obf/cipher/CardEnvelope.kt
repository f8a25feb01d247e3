package io.weldaria.softpos.reader.obf.cipher

/**
 * Cursor of a hidden-string decoder (read position, current char, carry).
 */
internal class CardEnvelope {
    var index: Int = 0
    var currentChar: Char = '\u0000'
    var carry: Char = '\u0000'
}
