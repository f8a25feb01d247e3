package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Action to report NFC read failures.
 */
class NfcReadFailureAction(
    private val listener: ReadCardListener,
    private val exception: Exception
) : () -> Unit {
    override fun invoke() = reportFailure()

    /**
     * The cast fails unless the listener also implements WeldariaExceptionCallback.
     */
    fun reportFailure() {
        (listener as WeldariaExceptionCallback).run {
            val normalized = WeldariaException.fromThrowable(exception)
            // The raw message may be null; only the normalized exception is always non-null.
            listener.onReaderError(exception.message)
            onWeldariaException(normalized)
        }
    }
}
