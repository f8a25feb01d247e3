/*
 * Runs one attempt of the refund PIN flow. It asks the terminal for a response handler, passing
 * RefundResponseHandler for results and RefundPinReadFailureHandler for read failures. It then
 * hands the terminal's own reader envelope and the refund data to the refund use case. When that
 * call returns true, control goes back to terminal.handleRefundPinFlow with the constructor's
 * envelope for another attempt.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.RefundTransactionListener

internal class RefundPinFlowCoroutine(
    private val terminal: Terminal,
    private val location: Location,
    private val firstString: String,
    private val secondString: String,
    private val thirdString: String,
    private val listener: RefundTransactionListener,
    private val retryCount: Int,
    private val flag: Boolean,
    private val envelope: ReaderEnvelope
) {

    suspend fun run() {
        val rtuc = terminal.provideRefundTransactionUseCase()
        val readerEnvelope = terminal.readerEnvelope
        val responseHandler =
            terminal.buildIntermediateRefundResponseHandler(
                flag, secondString, "refund",
                RefundResponseHandler(listener),
                RefundPinReadFailureHandler(listener)
            )
        // The attempt number is raised by one both here and in the restart, so with retryCount 0
        // the use case sees 1 and the next flow also starts at 1.
        val pinAuthorized = rtuc.invoke(
            readerEnvelope,
            location,
            firstString,
            secondString,
            thirdString,
            listener,
            true,
            retryCount + 1,
            responseHandler
        )
        // Restart the PIN flow with the next attempt number
        if (pinAuthorized) {
            terminal.handleRefundPinFlow(
                location,
                firstString,
                secondString,
                thirdString,
                listener,
                envelope,
                retryCount + 1,
                flag
            )
        }
    }
}
