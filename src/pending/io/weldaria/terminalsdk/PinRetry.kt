/*
 * Retries the PIN step by resending the transaction through the send-transaction use case, marked
 * as a PIN retry with the state listener started. Only if that call returns true does it go on
 * into handlePinFlow, with the same envelope details and the same raised count.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.SendTransactionListener

internal suspend fun Terminal.retryPinAfterStateChange(
    location: Location,
    intentUUID: String,
    customerReferenceNumber: String,
    sendTransactionListener: SendTransactionListener,
    readerEnvelopeFromReader: ReaderEnvelope,
    pinRetryCount: Int
) {
    val stuc = provideSendTransactionUseCase()
    // The count passed on is the incoming one plus one, so a starting count of 0 reaches both
    // calls as 1.
    val success = stuc.invoke(
        readerEnvelope = readerEnvelope,
        location = location,
        intentUUID = intentUUID,
        customerReferenceNumber = customerReferenceNumber,
        sendTransactionListener = sendTransactionListener,
        isFromPinRetry = true,
        startStateListener = true,
        pinRetryCount = pinRetryCount + 1
    )
    // On a false result the function just returns.
    if (success) {
        handlePinFlow(
            location = location,
            intentUUID = intentUUID,
            customerReferenceNumber = customerReferenceNumber,
            sendTransactionListener = sendTransactionListener,
            readerEnvelopeFromReader = readerEnvelopeFromReader,
            pinRetryCount = pinRetryCount + 1,
        )
    }
}
