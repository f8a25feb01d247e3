package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Silent reverse intent body — same flow as [ReverseIntentCoroutine] but with a
 * no-op reverse listener so no UI listeners receive events. Failures are logged
 * (when logging is enabled) and swallowed.
 */
internal class SilentReverseCoroutine(
    private val terminal: Terminal,
    private val transactionId: String,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun invoke(scope: CoroutineScope) {
        // Catching here keeps any Exception from the use case lookup or the reverse call out of
        // the launching scope; Errors still propagate.
        try {
            val riuc = terminal.provideReverseIntentUseCase()
            riuc.invoke(
                intentId = transactionId,
                location = terminal.terminalSharedPreferences.getLocationOrDefault(),
                reverseTransactionListener = terminal.noopReverseTransactionListener(),
            )
        } catch (e: Exception) {
            // With logging off, the failure is dropped with no trace.
            if (LoggerEnabler.enableLogs) {
                Timber.tag("Terminal")
                    .w(e, "Silent reverse failed for transaction %s", transactionId)
            }
        }
    }
}
