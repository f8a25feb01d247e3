package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.PurchaseResponse

// Default callback that ignores the purchase response.
internal object NoOpPurchaseResponseCallback : (PurchaseResponse) -> Unit {
    /**
     * Body stays empty; the single object keeps no state between calls.
     */
    override fun invoke(
        purchase: PurchaseResponse
    ) {
    }
}
