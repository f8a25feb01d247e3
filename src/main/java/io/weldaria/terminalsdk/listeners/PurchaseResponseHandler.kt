/*
 * Accepts a PurchaseResponse and drops it, so invoking this function has no effect.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.PurchaseResponse

// No-op callback.
internal object PurchaseResponseHandler : (PurchaseResponse) -> Unit {

    override fun invoke(response: PurchaseResponse) {

    }
}
