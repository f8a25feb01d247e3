package io.weldaria.softpos.reader.obf.state

/**
 * Cursor of a hidden-string decoder (index).
 */
@Suppress("ClassName")
internal class requestJwt {
    var index: Int = 0
}
