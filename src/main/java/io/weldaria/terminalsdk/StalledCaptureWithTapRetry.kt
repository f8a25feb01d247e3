/*
 * When invoked, asks the terminal to terminalize a stalled capture-with-tap, using the UUID and
 * listener taken from the stored stalled transaction.
 */
package io.weldaria.terminalsdk

internal class StalledCaptureWithTapRetry(
    private val terminal: Terminal,
    private val stalledTransaction: Terminal.StalledTransaction
) : Function0<Unit> {
    override fun invoke() {
        terminalizeCapture()
    }

    private fun terminalizeCapture() {
        terminal.terminalizeStalledCaptureWithTap(
            stalledTransaction.uuid,
            stalledTransaction.captureAuthorizationWithTapListener
        )
    }
}
