/*
 * Single-method interface, implementable as a lambda, that maps each KernelUiActionRequest to a
 * byte array.
 */
package io.weldaria.softpos.kernelsdk

fun interface KernelUiActionHandler {
    fun onTransactionUiActionRequest(request: KernelUiActionRequest): ByteArray
}
