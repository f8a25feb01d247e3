package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GenerateQrCodeListener
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Rejects a non-numeric amount with a fixed message, sent first as a GeneralFailure and then as a
 * local WeldariaException.
 */
internal class QrCodeNonNumericAmountReporter(
    private val listener: GenerateQrCodeListener
) : Function0<Unit> {

    override fun invoke() {
        listener.also { callback ->
            WeldariaException.local("Amount must be a numeric string.").also { exception ->
                listener.onGenerateQrCodeFailure(
                    GenerateQrCodeFailure.GeneralFailure("Amount must be a numeric string.")
                ).also {
                    callback.onWeldariaException(exception)
                }
            }
        }
    }

}
