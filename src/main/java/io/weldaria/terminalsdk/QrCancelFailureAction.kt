package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.QrCancelListener
import io.weldaria.terminalsdk.listeners.failures.QrCancelFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Handles QR cancel transaction failure
 */
class QrCancelFailureAction(
    private val callback: WeldariaExceptionCallback,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        // callback must also be a QrCancelListener for the cast below; the same message reaches
        // the failure callback first, then onWeldariaException.
        val exception = WeldariaException.local(message)
        (callback as QrCancelListener).onQrCancelFailure(QrCancelFailure.GeneralFailure(message))
        callback.onWeldariaException(exception)
    }
}
