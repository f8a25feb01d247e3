package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope as ReaderEnvelopeDto
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.PerformanceStats

/**
 * Extension function to handle the send transaction flow using coroutines.
 * This function manages the complete transaction flow including PIN entry and confirmation.
 *
 * @param readerEnvelopeFromReader The reader envelope from the reader, if available.
 * @param readerEnvelope The reader envelope containing card information.
 * @param location The location where the transaction is performed.
 * @param uuid The unique identifier for the transaction.
 * @param customerReferenceNumber The customer's reference number.
 * @param sendTransactionListener The listener for transaction events.
 * @param isPinRequired Whether PIN is required for the transaction.
 * @param pinRetryCount The number of PIN retry attempts.
 */
internal suspend fun Terminal.sendTransactionCoroutine(
    readerEnvelopeFromReader: ReaderEnvelope?,
    readerEnvelope: ReaderEnvelopeDto,
    location: Location,
    uuid: String,
    customerReferenceNumber: String,
    sendTransactionListener: SendTransactionListener,
    isPinRequired: Boolean?,
    pinRetryCount: Int
) {
    // Step 1: Flag whether no reader envelope was supplied
    val isPinRequired1 = readerEnvelopeFromReader == null

    // Step 2: Execute the send transaction use case
    val result = provideSendTransactionUseCase().invoke(
        readerEnvelope,
        location,
        uuid,
        customerReferenceNumber,
        sendTransactionListener,
        isPinRequired1,
        isPinRequired
    )

    // Step 3: Handle PIN flow if successful and a reader envelope is available
    if (result && readerEnvelopeFromReader != null)
        // The PIN flow runs only when the use case returned true and a reader envelope was
        // supplied. In that case the use case was passed isPinRequired1 = false. The confirmation
        // below always runs afterwards with fixed true flags, even when result is false or the PIN
        // flow was skipped.
        handlePinFlow(
            location,
            uuid,
            customerReferenceNumber,
            sendTransactionListener,
            readerEnvelopeFromReader,
            pinRetryCount
        )

    // Step 4: Send transaction confirmation
    sendConfirmation(
        uuid,
        true,
        true,
        true,
        PerformanceStats.performanceStats,
        SendConfirmationCallback()
    )
}
