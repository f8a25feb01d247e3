package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.utils.WeldariaException

// Routes QR payment failures to both the typed listener and global error callback.
internal class QrPaymentFailureAction(
    private val listener: QrPaymentUiListener?,
    private val message: String
) : () -> Unit {

    // Executes the main reaction.
    override fun invoke() {
        reportFailure()
    }

    // Reports failure through both typed and global error callbacks when a listener is attached.
    private fun reportFailure() {
        // A null listener skips both calls. Otherwise the typed failure comes before the global
        // exception.
        listener?.onQrPaymentFailure(message)
        listener?.onWeldariaException(WeldariaException.local(message))
    }
}
