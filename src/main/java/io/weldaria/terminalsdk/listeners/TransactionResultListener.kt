/*
 * Internal callbacks: success carries no payload, and an error carries a Throwable.
 */
package io.weldaria.terminalsdk.listeners

internal interface TransactionResultListener : WeldariaExceptionCallback {
    fun onTransactionSuccess()
    fun onTransactionError(throwable: Throwable)
}
