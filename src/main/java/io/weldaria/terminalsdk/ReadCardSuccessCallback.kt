/*
 * Adapts a read-card listener to a no-argument function, so invoking it reports read-card success.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class ReadCardSuccessCallback(
    private val listener: ReadCardListener,
) : () -> Unit {

    override fun invoke() {
        notifySuccess()

    }

    private fun notifySuccess() {
        listener.onReadCardSuccess()
    }
}
