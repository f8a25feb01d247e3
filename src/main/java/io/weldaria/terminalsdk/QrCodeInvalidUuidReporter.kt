/*
 * Reports a malformed transaction UUID to a GenerateQrCodeListener: a GeneralFailure naming the
 * UUID goes out first, then a local WeldariaException with the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GenerateQrCodeListener
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class QrCodeInvalidUuidReporter(
    private val listener: GenerateQrCodeListener,
    private val transactionUUID: String
) : Function0<Unit> {

    override fun invoke() {
        listener.also { callback ->
            WeldariaException.local("Invalid UUID format: $transactionUUID").also { exception ->
                listener.onGenerateQrCodeFailure(
                    GenerateQrCodeFailure.GeneralFailure("Invalid UUID format: $transactionUUID")
                ).also {
                    // Runs after onGenerateQrCodeFailure returns, so listeners see the typed
                    // failure first.
                    callback.onWeldariaException(exception)
                }
            }
        }
    }

}
