package io.weldaria.softpos.reader.obf.text

/**
 * Cursor of a hidden-string decoder (key and index).
 */
@Suppress("ClassName")
internal class translate {
    var key: Int = 0
    var index: Int = 0
}
