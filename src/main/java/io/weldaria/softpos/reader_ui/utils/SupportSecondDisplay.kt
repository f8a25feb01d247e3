/*
 * Parses a mode by exact, case-sensitive constant name; null or unmatched text gives DISABLE.
 */
package io.weldaria.softpos.reader_ui.utils

enum class SupportSecondDisplay {
    DEFAULT,
    ENABLE,
    DISABLE;

    companion object {
        fun from(value: String?): SupportSecondDisplay = value?.let {
            runCatching { valueOf(it) }.getOrNull()
        } ?: DISABLE
    }
}
