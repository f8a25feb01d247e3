/*
 * Disconnects the transaction API service that the terminal's serverSwitcher currently supplies.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.remote.TransactionServiceApi

suspend fun Terminal.paymentFailurePaymentCanceledWithReverse() {
    val transctionApi: TransactionServiceApi = serverSwitcher.getApiService()
    transctionApi.disconnect()
}
