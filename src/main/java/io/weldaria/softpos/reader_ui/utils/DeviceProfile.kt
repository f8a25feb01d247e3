/*
 * Identifies device models from Build.MODEL, checked again on every read. isS90 is a
 * case-insensitive substring match, while isN62 needs the exact, case-sensitive model N62.
 */
package io.weldaria.softpos.reader_ui.utils

import android.os.Build

object DeviceProfile {

    val isS90: Boolean get() = matchesAny(S90_MODEL_KEYWORDS)
    val isN62: Boolean get() = Build.MODEL == "N62"

    private fun matchesAny(keywords: List<String>): Boolean {
        val upper = Build.MODEL?.uppercase() ?: return false
        return keywords.any { keyword -> upper.contains(keyword.uppercase()) }
    }

    private val S90_MODEL_KEYWORDS = listOf("S90")
}
