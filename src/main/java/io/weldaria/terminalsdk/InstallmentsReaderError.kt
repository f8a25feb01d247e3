/*
 * Forwards a caught exception to a card-read listener: first its raw message, which may be null,
 * as a reader error, then the wrapped exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InstallmentsReaderError(
    private val listener: ReadCardListener,
    private val e: Exception,
) : () -> Unit {
    override fun invoke() {
        val ex = WeldariaException.fromThrowable(e)
        listener.onReaderError(e.message)
        listener.onWeldariaException(ex)
    }
}
