/*
 * A zero-argument action that reports one failure message to two listeners. The card-reading
 * listener gets a reader error, a general read-card failure and an exception, and then the void
 * listener gets a void failure and its own exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * It implements () -> Unit, so it can be passed wherever a plain callback is expected and run
 * later.
 */
internal class PurchaseVoidFailure(
    private val readCardListener: ReadCardListener,
    private val message: String,
    private val voidListener: VoidListener
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        WeldariaException.local(message).also { exception ->
            readCardListener.onReaderError(message)
            readCardListener.onReadCardFailure(ReadCardFailure.GeneralFailure(message))
            readCardListener.onWeldariaException(exception)
        }

        // A second local exception is built from the same message for the void listener.
        WeldariaException.local(message).also { exception ->
            voidListener.onVoidFailure(VoidFailure.Failure(message))
            voidListener.onWeldariaException(exception)
        }
    }
}
