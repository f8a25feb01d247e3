package io.weldaria.softpos.reader.obf.decoder

/**
 * Cursor of a hidden-string decoder (source and target positions).
 */
@Suppress("ClassName")
internal class translate {
    var source: Int = 0
    var target: Int = 0
}
