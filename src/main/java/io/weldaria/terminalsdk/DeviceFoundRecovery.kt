/*
 * When invoked, asks the terminal to recover its wedged reader stage for the stored device name.
 */
package io.weldaria.terminalsdk

internal class DeviceFoundRecovery(
    private val terminal: Terminal,
    private val deviceName: String
) : Function0<Unit> {
    override fun invoke() {
        recoverReader()
    }

    private fun recoverReader() {
        terminal.recoverWedgedReaderStage(deviceName)
    }
}
