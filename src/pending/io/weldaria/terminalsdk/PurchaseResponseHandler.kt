package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse

internal class PurchaseResponseHandler(
    private val terminal: Terminal,
) : (PurchaseResponse) -> Unit {
    /**
     * Dispatches on every purchase response. When the response has no last transaction, null is
     * passed.
     */
    override fun invoke(response: PurchaseResponse) {
        // Hands the terminal and the last transaction's id (or null) to the terminal's dispatcher.
        Terminal.dispatch(
            arrayOf<Any?>(terminal, response.lastTransaction?.id),
            802451211,
            -802451168,
            System.currentTimeMillis().toInt(),
        )
    }
}
