package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

/** Logs a rejected attempt and then forwards it to [onRejected] on the main thread. */
internal class RejectionLogger(
    private val prefix: String,
    private val onRejected: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(intentId: String) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").w("$prefix rejected: $intentId")
        // The log line is written on the calling thread; only the forwarded callback goes through
        // runOnMainThread.
        runOnMainThread(StalledIdCallback(onRejected, intentId))
    }
}
