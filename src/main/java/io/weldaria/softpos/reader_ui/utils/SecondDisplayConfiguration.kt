/*
 * Holds process-wide second-display settings. The setters are private, so apply is the only
 * writer, and reset restores defaults by calling it, which keeps the device override in one place.
 */
package io.weldaria.softpos.reader_ui.utils

internal object SecondDisplayConfiguration {
    var supportSecondDisplay: SupportSecondDisplay = SupportSecondDisplay.DISABLE
        private set

    var pinPosition: PinPosition = PinPosition.PRIMARY
        private set

    var dockPosition: io.weldaria.softpos.reader_ui.UiDockPosition? = null
        private set

    fun apply(
        support: SupportSecondDisplay,
        pin: PinPosition,
        dockPosition: io.weldaria.softpos.reader_ui.UiDockPosition?
    ) {
        supportSecondDisplay = support
        // On an S90, the requested pin position is ignored and PRIMARY is kept.
        pinPosition = when {
            DeviceProfile.isS90 -> PinPosition.PRIMARY
            else -> pin
        }
        this.dockPosition = dockPosition
    }

    fun reset() {
        apply(
            support = SupportSecondDisplay.DISABLE,
            pin = PinPosition.PRIMARY,
            dockPosition = null
        )
    }
}
