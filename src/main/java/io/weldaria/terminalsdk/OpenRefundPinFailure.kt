/*
 * When invoked, turns a reader error from the open-refund PIN flow into an exception and notifies
 * the listener, first of the failure and then of the exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

class OpenRefundPinFailure(
    private val listener: OpenRefundListener,
    private val error: WeldaRiaError
) : () -> Unit by {
    val exception = WeldariaException.fromReaderError(error)
    /**
     * A null message falls back to fixed text, so the failure always has a description.
     */
    listener.onOpenRefundFailure(OpenRefundFailure.GeneralFailure(error.message ?: "Reader error during PIN flow"))
    listener.onWeldariaException(exception)
}
