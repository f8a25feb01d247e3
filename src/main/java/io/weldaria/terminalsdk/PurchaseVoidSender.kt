/*
 * Holds the arguments for one purchase void and, when send runs, passes them unchanged to the
 * terminal's purchase void use case with a trailing false flag.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener

internal class PurchaseVoidSender(
    private val terminal: Terminal,
    private val envelope: ReaderEnvelope,
    private val location: Location,
    private val id: String,
    private val reference: String,
    private val listener: SendPurchaseVoidListener,
) {
    suspend fun send() {
        terminal.providePurchaseVoidUseCase().invoke(envelope, location, id, reference, listener, false)
    }
}
