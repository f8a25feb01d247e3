/*
 * Captures a terminal, reference and listener so the stalled open-refund handling can run later as
 * a no-argument callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.OpenRefundListener

internal class StalledOpenRefundAction(
    private val terminal: Terminal,
    private val reference: String,
    private val listener: OpenRefundListener
) : () -> Unit {
    override fun invoke() {
        terminal.terminalizeStalledOpenRefund(reference, listener)
    }
}
