/*
 * Stops the shared short beep obtained from Beeper.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import io.weldaria.softpos.kernelsdk.utils.Beeper

suspend fun stopShortBeep() {
    Beeper.getShortBeep().stop()
}
