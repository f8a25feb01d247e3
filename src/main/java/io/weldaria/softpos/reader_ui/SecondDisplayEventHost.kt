package io.weldaria.softpos.reader_ui

/**
 * Implemented by an activity that hosts the reader UI on a second display.
 */
interface SecondDisplayEventHost {
    /**
     * True when PIN entry is shown on the secondary display, so the reader design there is hidden
     * while the PIN is entered.
     */
    fun shouldShowPinOnSecondary(): Boolean
}
