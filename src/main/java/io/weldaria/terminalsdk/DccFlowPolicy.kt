/*
 * Stateless DCC decisions: whether an inquire response is offerable, which transaction id follows
 * the card-currency choice, and whether inquire failures fall back to local currency.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.DccInquireResponse

internal object DccFlowPolicy {

    /**
     * A null or false dccOffer, or any blank amount, currency or rate field, suppresses the offer.
     */
    fun shouldOffer(response: DccInquireResponse): Boolean =
        response.dccOffer == true &&
            response.settlementAmount.isNotBlank() &&
            response.settlementCurrency.isNotBlank() &&
            response.exchangeRate.isNotBlank() &&
            response.marginRatePercentage.isNotBlank()

    fun selectionAction(
        selectedCardCurrency: Boolean?,
        dccTransactionId: String,
        createLocalTransactionId: () -> String
    ): DccSelectionAction = when (selectedCardCurrency) {
        true -> DccSelectionAction.Continue(transactionId = dccTransactionId)
        // The local id factory runs only on this branch, so declining DCC creates one fresh id.
        false -> DccSelectionAction.Continue(transactionId = createLocalTransactionId())
        null -> DccSelectionAction.Cancel
    }

    fun failureAction(
        isNotFound: Boolean,
        serverStatusCode: Int?,
        isNetworkFailure: Boolean = false,
        isTimeout: Boolean = false
    ): DccInquireFailureAction = when {
        // Any 5xx, e.g. 503, falls back; a non-not-found 400 fails the transaction.
        isNotFound || isNetworkFailure || isTimeout ||
            (serverStatusCode != null && serverStatusCode in 500..599) ->
            DccInquireFailureAction.FALLBACK_TO_LOCAL_CURRENCY
        else -> DccInquireFailureAction.FAIL_TRANSACTION
    }
}
