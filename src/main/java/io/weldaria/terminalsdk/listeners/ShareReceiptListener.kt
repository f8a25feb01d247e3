package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.ShareReceiptFailure

/**
 * Reports a receipt share; success carries no data.
 */
interface ShareReceiptListener : WeldariaExceptionCallback {
    fun onShareReceiptSuccess()
    fun onShareReceiptFailure(shareReceiptFailure: ShareReceiptFailure)
}
