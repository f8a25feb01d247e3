package io.weldaria.softpos.reader_ui

/**
 * How the reader UI is presented: as a sheet that slides up over the caller, or full screen.
 */
enum class UiPresentationMode {
    SHEET,
    FULL_SCREEN
}
