package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.forwardingListener

/**
 * Body of the `reverseTransaction` coroutine. Wraps the caller-supplied listener with
 * a forwarding listener that also hands reverse responses to [ReverseResponseHandler],
 * then calls the reverse intent use case.
 */
internal class ReverseIntentCoroutine(
    private var listener: ReverseTransactionListener,
    private val terminal: Terminal,
    private val transactionId: String,
) : suspend () -> Unit {

    override suspend fun invoke() {
        // This local shadows the field, so the use case gets the wrapping listener rather than the
        // caller's, and responses also reach ReverseResponseHandler.
        val listener = forwardingListener(
            this.listener,
            onCompleted = ReverseResponseHandler(terminal),
        )
        val riuc = terminal.provideReverseIntentUseCase()
        riuc.invoke(
            intentId = transactionId,
            location = terminal.terminalSharedPreferences.getLocationOrDefault(),
            reverseTransactionListener = listener,
        )
    }
}
