/*
 * Signals that the terminal is not ready to a card-read listener, sending one fixed message both
 * as a reader error and as a local exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InstallmentsTerminalNotReady(
    private val listener: ReadCardListener,
) : () -> Unit {
    override fun invoke() {
        val msg = "Terminal not ready"
        val ex = WeldariaException.local(msg)
        listener.onReaderError(msg)
        listener.onWeldariaException(ex)
    }
}
