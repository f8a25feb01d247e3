/*
 * Tells a QrCancelListener that cancellation succeeded when invoked with no arguments.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrCancelListener

internal class NfcIntentSuccessHandler(private val listener: QrCancelListener) : () -> Unit {
    override fun invoke() = reportSuccess()

    private fun reportSuccess() {
        listener.onQrCancelSuccess()
    }
}
