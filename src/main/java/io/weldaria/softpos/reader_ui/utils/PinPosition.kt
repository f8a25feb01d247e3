package io.weldaria.softpos.reader_ui.utils

/**
 * The display PIN entry is shown on.
 */
enum class PinPosition {
    PRIMARY,
    SECONDARY
}
