/*
 * Reports a send request whose routing session's intent is already in flight: the send-transaction
 * listener gets a DuplicateInFlightIntent failure with a fixed message and the session's intentId,
 * then a DuplicateInFlightIntentException for that id.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.DuplicateInFlightIntentException
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TerminalComponent7Lambda9(
    private val listener: SendTransactionListener,
    private val session: RoutingSession
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        // intentId is read from the session when the reporter runs, not when it is built, so both
        // reports carry the value the session holds at that moment.
        val exception: WeldariaException =
            DuplicateInFlightIntentException(session.intentId)
        listener.onSendTransactionFailure(
            SendTransactionFailure.DuplicateInFlightIntent(
                "Duplicate request for an in-flight transaction",
                session.intentId
            )
        )
        exceptionReporter.onWeldariaException(exception)
    }
}
