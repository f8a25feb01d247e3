package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.InstallmentsListener

/**
 * Sends the installments request after a PIN read and, if the use case asks for it,
 * restarts the PIN flow with the attempt counter advanced.
 */
internal suspend fun installmentsPinContinuation(
    terminal: Terminal,
    location: Location,
    reference: String,
    installmentCount: Int,
    cardToken: String,
    listener: InstallmentsListener,
    retries: Int,
    readerEnvelope: ReaderEnvelope
) {
    // Each pass sends the request with the attempt counter advanced by one, and a successful send
    // restarts the PIN flow with that same advanced count.
    val siuc = terminal.provideSendInstallmentsUseCase()
    val envelope = terminal.readerEnvelope
    val succeeded = siuc.invoke(
        envelope,
        location,
        reference,
        installmentCount,
        cardToken,
        listener,
        true,
        true,
        retries + 1
    )
    // Only a true result loops back; false ends the flow here.
    if (succeeded) {
        terminal.handleInstallmentsPinFlow(location, reference, installmentCount, cardToken, listener, readerEnvelope, retries + 1)
    }
}
