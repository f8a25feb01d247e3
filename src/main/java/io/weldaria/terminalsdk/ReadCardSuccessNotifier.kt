/*
 * Defers a read-card success: each invocation calls the listener's success callback once.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class ReadCardSuccessNotifier(
    private val listener: ReadCardListener,
) : () -> Unit {
    override fun invoke() {
        listener.onReadCardSuccess()
    }
}
