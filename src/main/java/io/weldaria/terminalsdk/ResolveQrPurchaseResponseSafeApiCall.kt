/*
 * Fetches intent details for a transaction id through whichever API service the terminal's server
 * switcher currently returns.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.GetIntentDetails

internal class ResolveQrPurchaseResponseSafeApiCall(
    private val terminal: Terminal,
    private val transactionId: String,
) {
    suspend fun invoke(): GetIntentDetails {
        return terminal.serverSwitcher.getApiService().getTransaction2(transactionId)
    }
}
