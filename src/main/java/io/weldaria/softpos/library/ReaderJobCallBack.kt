/*
 * Declares the callbacks a reader job uses to report state changes, errors, transaction UI
 * messages and payment network values.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

interface ReaderJobCallBack {

    fun onReaderStateChanged(state: ReaderJobState)
    fun onReaderError(error: WeldaRiaError)

    fun onTransactionUiMessage(state: TransactionUiMessage?)
    fun onPaymentNetwork(state: String?)
}
