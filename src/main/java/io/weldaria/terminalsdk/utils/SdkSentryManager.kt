package io.weldaria.terminalsdk.utils

import java.time.Instant
import java.util.Locale

/**
 * Locale.US keeps a dot separator, so 24.71361 becomes "24.71"; zero prints as "0".
 */
private fun coarseGeo(value: Double): String =
    if (value == 0.0) "0" else String.format(Locale.US, "%.2f", value)

/** Masks the local part of an e-mail address and keeps the domain as is. */
private fun maskEmail(value: String): String {
    val at = value.indexOf('@')
    // Needs a non-empty local part; a leading '@' or no '@' masks the whole value.
    if (at > 0) {
        val local = value.substring(0, at)
        val domain = value.substring(at)
        return local.preview(2, 1, 4) + domain
    }
    return value.preview()
}

private fun isoNow(): String {
    val millis = System.currentTimeMillis()
    val instant = Instant.ofEpochSecond(millis / 1000, (millis % 1000) * 1_000_000)
    return instant.toString()
}
