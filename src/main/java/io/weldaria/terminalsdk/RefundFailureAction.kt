/*
 * Passes a refund polling error to an optional UI listener: the message to onQrPaymentFailure,
 * then the error's exception, or a local one built from the message.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.usecases.PollQrStatusUseCase
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Handles refund transaction failure
 */
internal class RefundFailureAction(
    private val uiListener: QrPaymentUiListener?,
    private val outcome: PollQrStatusUseCase.Outcome
) : () -> Unit {
    override fun invoke() {
        // Outcome must be Outcome.Error or this cast throws; with a null uiListener the safe call
        // skips the cast.
        uiListener?.onQrPaymentFailure((outcome as PollQrStatusUseCase.Outcome.Error).message)
        uiListener?.onWeldariaException(
            (outcome as PollQrStatusUseCase.Outcome.Error).exception
                ?: WeldariaException.local(outcome.message)
        )
    }
}
