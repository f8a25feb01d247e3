/*
 * A sealed type with one variant whose nullable message defaults to null.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class QrRefundFailure {
    data class GeneralFailure(val message: String? = null) : QrRefundFailure()

}
