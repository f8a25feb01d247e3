/*
 * Builds a DuplicateInFlightIntentException and a DuplicateInFlightIntent failure for the
 * session's intent id, then notifies the send-transaction listener of both, typed failure first.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.DuplicateInFlightIntentException

/** Reports a duplicate-in-flight intent as [SendTransactionFailure.DuplicateInFlightIntent]. */
internal class DuplicateInFlightReporter(
    private val listener: SendTransactionListener,
    private val session: RoutingSession,
) : () -> Unit {
    override fun invoke() {
        val exception = DuplicateInFlightIntentException(session.intentId)
        listener.onSendTransactionFailure(
            SendTransactionFailure.DuplicateInFlightIntent(
                "Duplicate request for an in-flight transaction",
                session.intentId,
            )
        )
        // Runs after the typed failure, so listeners see the failure callback before the
        // exception.
        listener.onWeldariaException(exception)
    }
}
