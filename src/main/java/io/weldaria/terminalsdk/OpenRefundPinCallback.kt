/*
 * Runs one more open-refund attempt after a PIN callback. It calls the use case from
 * provideOpenRefundUseCase with the prompt attempt raised by one and a response handler. That
 * handler reports completion, or on failure reports both a general failure and a local exception
 * to the listener. When the use case returns true, control goes back into handleOpenRefundPinFlow.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal suspend fun Terminal.runOpenRefundPinCallback(
    location: Location,
    sessionReference: String,
    operationMode: String,
    listener: OpenRefundListener,
    promptAttempt: Int,
    callbackHandled: Boolean,
    envelope: ReaderEnvelope
) {
    val oruc = provideOpenRefundUseCase()

    // The use case's boolean result decides whether the PIN flow goes on; true and promptAttempt +
    // 1 are passed by position, so their order must match the use case's parameters.
    if(oruc(
        readerEnvelope,
        location,
        sessionReference,
        operationMode,
        listener,
        true,
        promptAttempt + 1,
        buildIntermediateRefundResponseHandler(
            callbackHandled = callbackHandled,
            sessionReference = sessionReference,
            operationMode = "open refund",
            onSuccess = listener::onOpenRefundCompleted,
            onFailure = {
                val exception = WeldariaException.local(it)
                listener.onOpenRefundFailure(
                    OpenRefundFailure.GeneralFailure(
                        it
                    )
                )
                listener.onWeldariaException(exception)
            },
        )
    )) {
        // Passing promptAttempt + 1 again matches the count sent above, so each pass raises it by
        // exactly one.
        handleOpenRefundPinFlow(location, sessionReference, operationMode,listener,envelope,promptAttempt + 1, callbackHandled)
    }
}
